/*
 * Watches for content changes and, on each change, reads the newest inbox SMS. If its body
 * contains the given text, the four characters after the first colon are sent to the handler as
 * message 0. A body with no colon sends an empty string instead. Nothing is sent once the activity
 * is finishing.
 */
package com.selvirio.ElectricCar2.bordcase;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvirio.ElectricCar2.BaseApplication;

public class SMSContent extends ContentObserver {
	private Activity activity;
	private String smsNo;
	private Handler mHandler;
	private Cursor cursor = null;
	/**
	 * Stays empty when the constructor gets a null or empty content, and every body contains the
	 * empty string, so any newest message matches.
	 */
	private String content = "";
	private int type;
	private BaseApplication app;

	public SMSContent(Handler handler, Activity activity, String content,
			String smsNo, int type) {
		super(handler);
		this.activity = activity;
		this.mHandler = handler;
		this.smsNo = smsNo;
		if (!TextUtils.isEmpty(content)) {
			this.content = content;
		}
		this.type = type;
		app = (BaseApplication) activity.getApplication();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			// Sorted by date descending, so moveToFirst lands on the newest inbox message.
			cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
					null, null, null, "date desc");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String body = cursor.getString(cursor
							.getColumnIndex("body"));
					if (body != null && body.contains(content)) {
						Message msg = Message.obtain();
						msg.what = 0;
						// 取冒号后的前4位作为验证码
						if (body.split(":").length > 1) {
							// For "code:1234567" split gives "code" and "1234567", and substring
							// keeps "1234"; a part shorter than four characters throws and is
							// caught below.
							msg.obj = body.split(":")[1].substring(0, 4);
						} else {
							msg.obj = "";
						}

						if (!activity.isFinishing()) {
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		} catch (Exception e) {
			// The cursor is closed here only when an exception was thrown.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
