/*
 * Shows toasts: show is short and centred on screen, showLong is long at the default position.
 */
package com.selvirio.ElectricCar2.utile;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtile {
	public static void showLong(Context mContext, String value) {

		Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();

	}

	public static void show(Context mContext, String value) {
		Toast toast = Toast.makeText(mContext, value, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
