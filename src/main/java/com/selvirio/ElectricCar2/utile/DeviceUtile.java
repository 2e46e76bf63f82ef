/*
 * Static helpers that ask Android system services for network state, foreground status, device ID,
 * version name and package name; most fall back to false or an empty string on failure instead of
 * throwing.
 */
package com.selvirio.ElectricCar2.utile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceUtile {


	/**
	 * 检测手机网络
	 */
	public static boolean isHasNetWork(Context context) {
		// Starts true and becomes false only when there is no active network, it is not connected,
		// or a lookup throws; a connected network gives true whether roaming or not.
		boolean ishas = true;
		try {
			// 得到连接管理器对象
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conn.getActiveNetworkInfo();
			if (network == null || !network.isConnected()) {
				ishas = false;
			} else if (network.isRoaming()) {
				ishas = true;
			}
		} catch (Exception e) {
			ishas = false;
			e.printStackTrace();
		}
		return ishas;
	}

	/**
	 * 应用是否在后台运行
	 */
	public static boolean isRunBackground(Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the single most recent task, whose top activity decides the answer.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			// 应用程序位于堆栈的顶层

			if (mContext.getPackageName().equals(
					tasksInfo.get(0).topActivity.getPackageName())) {
				return false;
			}
		}
		// Reached when the top activity belongs to another package or the task list is empty; both
		// count as background.
		return true;
	}

	/**
	 * 获取IMEI码
	 */
	public static String getIMEI(Context context) {
		// Stays empty when no device ID is reported or the lookup throws.
		String imei = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getDeviceId() != null)
				imei = telephonyManager.getDeviceId();// 获取IMEI号
		} catch (Exception e) {
		}
		return imei;

	}

	/**
	 * 获得版本号
	 */
	public static String getVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获得包名
	 */
	public static String getPackageName(Context context) {
		String name = "";
		try {
			name = context.getPackageName();
		} catch (Exception e) {

		}
		return name;
	}

}
