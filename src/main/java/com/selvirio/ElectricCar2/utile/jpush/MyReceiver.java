/*
 * Handles the JPush SDK's broadcasts by branching on the intent action. For custom messages and
 * opened notifications it picks a screen from the first value that ExampleUtil.getExtValue pulls
 * out of the extras. For received notifications whose first value is "7", it forwards the message
 * to MainActivity through processCustomMessage. The branches read and write shared state on
 * BaseApplication: the stored password, the count of open activities, the saved device id, the
 * insurance state and the user name. printBundle only builds the text for the debug log.
 */
package com.selvirio.ElectricCar2.utile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.ADLoadingActivity;
import com.selvirio.ElectricCar2.activity.AlarmInfoActivity;
import com.selvirio.ElectricCar2.activity.ElecFenceMapActivity;
import com.selvirio.ElectricCar2.activity.MainActivity;
import com.selvirio.ElectricCar2.activity.MySafeActivity;
import com.selvirio.ElectricCar2.activity.OpenSafeIntrolActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;
import com.selvirio.ElectricCar2.activity.WebViewtActivity;
import com.selvirio.ElectricCar2.utile.NotificationUtil;
import com.selvirio.ElectricCar2.utile.OutLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private BaseApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched again on every broadcast. The branches below read login, activity count and
		// device data from it, and the opened-notification branch writes the insurance state to
		// it.
		app = (BaseApplication) context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		OutLog.d(TAG + "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Extracted once and shared by the message, notification and opened branches. Element 0
		// selects the target screen, and element 1, when present, carries a parameter such as an
		// id or a URL.
		ArrayList<String> values = ExampleUtil.getExtValue(bundle);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			OutLog.d(TAG + "[MyReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			OutLog.d(TAG + "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			Intent i = new Intent();
			if (TextUtils.isEmpty(app.getPsw())) {
				i = new Intent(context, ADLoadingActivity.class);
			}
			// 启动相应页面
			if (values != null && values.size() > 0) {
				// When no activity counts as open, MainActivity gets the values and does the
				// routing itself. When the app is running, only a first value of "msg" is acted
				// on, and it is shown as a system notification instead of a new screen. Any other
				// first value does nothing here.
				if (app.getActivityCount() <= 0) {
					i = MainActivity.getCallingIntent(context, values);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				} else if (TextUtils.equals(values.get(0), "msg")) {
					i = new Intent(context, AlarmInfoActivity.class);
					if (values.size() >= 2) {
						i.putExtra("nft", values.get(1));
					}
					try {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// i is handed to the notification as the intent to launch, so
						// AlarmInfoActivity only opens from the notification. Any exception while
						// building it is printed and dropped.
						NotificationUtil notification = new NotificationUtil(
								context);
						notification.displayNotification(context
								.getResources().getString(R.string.app_name),
								bundle.getString(JPushInterface.EXTRA_MESSAGE),
								i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// A message with no values just brings up the main screen.
				i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			OutLog.d(TAG + "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			OutLog.d(TAG + "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			// The && order keeps values.get(0) from running on a null or empty list. Only a first
			// value of "7" is forwarded.
			if (values != null && values.size() > 0&&TextUtils.equals(values.get(0), "7")) {
				processCustomMessage(context, bundle);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			OutLog.d(TAG + "[MyReceiver] 用户点击打开了通知");
			Intent i = new Intent();
			// With no stored password, the ADLoadingActivity intent falls through to the shared
			// start block at the end, and the values are ignored.
			if (TextUtils.isEmpty(app.getPsw())) {
				// 启动应用入口页面
				i = new Intent(context, ADLoadingActivity.class);
			} else if (values != null && values.size() > 0) {
				if (app.getActivityCount() <= 0) {
					i = MainActivity.getCallingIntent(context, values);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK // 新打开了一个activity，要设它的flag
							| Intent.FLAG_ACTIVITY_CLEAR_TOP); // 为了防止重复的activity，就要在加入上这个flag
					context.startActivity(i);
					return;
				}
				// 启动相应页面
				if (TextUtils.equals(values.get(0), "bx1")) {
					// The saved device id must parse as an integer. A value of 0 or less counts as
					// no bound device, so MainActivity receives the values instead of the
					// insurance screen.
					if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
						i = MainActivity.getCallingIntent(context, values);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK // 新打开了一个activity，要设它的flag
								| Intent.FLAG_ACTIVITY_CLEAR_TOP); // 为了防止重复的activity，就要在加入上这个flag
						context.startActivity(i);
						return;
					}
					// Each bx code stores its suffix as the insurance state before the screen
					// opens: bx1 stores "1", bx0 "0", bx2 "2" and bx-1 "-1".
					app.setSafeState("1");
					i = new Intent(context, MySafeActivity.class);
				} else if (TextUtils.equals(values.get(0), "bx0")) {
					app.setSafeState("0");
					i = new Intent(context, OpenSafeIntrolActivity.class);
				} else if (TextUtils.equals(values.get(0), "bx2")) {// 提交保险，审核中状态
					app.setSafeState("2");
					i = new Intent(context, ResultActivity.class);
					i.putExtra("type", 3);
					i.putExtra("success", true);
					i.putExtra("resultString",
							"您好~" + app.getName() + "先生");
					i.putExtra("detailString", "您的保险已经提交，审核中请耐心等待");
				} else if (TextUtils.equals(values.get(0), "bx-1")) {// 保险审核，失败状态
					app.setSafeState("-1");
					// The rejection reason shown on the result screen is the notification's alert
					// text.
					String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
					i = new Intent(context, ResultActivity.class);
					i.putExtra("type", 3);
					i.putExtra("success", false);
					i.putExtra("resultString",
							"您好~" + app.getName() + "用户");
					i.putExtra("detailString", msg);
				} else if (TextUtils.equals(values.get(0), "gf")) {// 地图电子围栏设置
					i = new Intent(context, ElecFenceMapActivity.class);
				} else if (TextUtils.equals(values.get(0), "msg")) {// 推送信息
					i = new Intent(context, AlarmInfoActivity.class);
					if (values.size() >= 2) {
						i.putExtra("nft", values.get(1));
					}
				} else if (TextUtils.equals(values.get(0), "9")) {
					// Codes "9" and "7" both open WebViewtActivity on element 1 as the URL and
					// differ only in the title. Without element 1, no url or title extra is set.
					i = new Intent(context, WebViewtActivity.class);
					if (values.size() >= 2) {
						i.putExtra("url", values.get(1));
						i.putExtra("title", "电动车生活");
					}
				}else if (TextUtils.equals(values.get(0), "7")) {
					i = new Intent(context, WebViewtActivity.class);
					if (values.size() >= 2) {
						i.putExtra("url", values.get(1));
						i.putExtra("title", "通知公告");
					}
				}  else {
					// An unknown code falls back to the main screen through the shared start
					// block.
					i = new Intent(context, MainActivity.class);
				}
			} else {
				// 启动通用主页
				i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				return;
			}
			// 打开自定义的Activity
			try {
				// Every opened-notification path that did not return above ends here. An exception
				// from startActivity is printed, not thrown.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK // 新打开了一个activity，要设它的flag
						| Intent.FLAG_ACTIVITY_CLEAR_TOP); // 为了防止重复的activity，就要在加入上这个flag
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			OutLog.d(TAG + "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE,
					false);
			OutLog.w(TAG + "[MyReceiver]" + intent.getAction() + " connected state change to "
					+ connected);
		} else {
			OutLog.d(TAG + "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Writes one "\nkey:..., value:..." line per extra. The notification id and connection
		// flag are read as int and boolean because Bundle.getString returns null for non-String
		// values.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// Empty JSON extras are logged and skipped, so they add no line.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					OutLog.i(TAG + "This message has no Extra data");
					continue;
				}

				try {
					// Each field of the JSON extra gets its own line under the same key. For
					// example, {"a":"1"} yields "value: [a - 1]". A parse error is only logged.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					OutLog.e(TAG + "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 需要接收通知时用来接收
	private void processCustomMessage(Context context, Bundle bundle) {
		// When MainActivity is not in the foreground, the message is dropped and nothing is
		// broadcast.
		if (MainActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
			// Extras are attached only when they parse as a non-empty JSON object. A parse error
			// leaves them out, but the broadcast still goes out with the message.
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}
}
