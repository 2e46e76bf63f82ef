/*
 * Posts and cancels one status-bar notification that opens a given Intent, plays the app's raw
 * alarm sound and vibrates. Both methods use notification ID 0, so a new notification replaces the
 * one shown and cancel removes it.
 */
package com.selvirio.ElectricCar2.utile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;

public class NotificationUtil {

	private Context context;
	private BaseApplication application;
	private NotificationManager notificationManager;

	public NotificationUtil(Context context) {
		this.context = context;
		this.application = (BaseApplication) context.getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 状态栏显示通知
	 */
	public void displayNotification(String title, String msg, Intent intent) {
		// SINGLE_TOP reuses the target activity if it is already on top; request code 0 with
		// UPDATE_CURRENT makes later calls update the extras of the same PendingIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent
				.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(msg).setContentIntent(contentIntent).build();
		// NO_CLEAR keeps it through a clear-all, while AUTO_CANCEL still removes it when tapped.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Uri myUri = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.alarm);
		notification.sound = myUri;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.icon = R.drawable.icon;
		notificationManager.notify(0, notification);

	}

	/**
	 * 取消通知
	 */
	public void canceNotification() {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancel(0);
	}
}
