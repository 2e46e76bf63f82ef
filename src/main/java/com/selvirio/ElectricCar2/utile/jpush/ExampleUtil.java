package com.selvirio.ElectricCar2.utile.jpush;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The values of the push's extra JSON object, in key order (as MainActivity's receiver reads
	 * them); null when there is no extra. On a parse error the values read so far are returned.
	 */
	public static ArrayList<String> getExtValue(Bundle bundle) {
		String extras = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (isEmpty(extras)) {
			return null;
		}
		ArrayList<String> values = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(extras);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				values.add(json.optString(it.next()));
			}
		} catch (JSONException e) {
		}
		return values;
	}
}
