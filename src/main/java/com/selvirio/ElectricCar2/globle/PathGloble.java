/*
 * Builds paths under a fixed folder on external storage. The video, image and safe-image getters
 * create their folder with mkdirs on first use and return the path with a trailing slash, so
 * callers can append a file name directly.
 */
package com.selvirio.ElectricCar2.globle;

import android.os.Environment;

import java.io.File;

public class PathGloble {

	/**
	 * Resolved once when the class loads, so it reflects the storage directory at that moment.
	 */
	public static final String basePath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separatorChar;
	public static final String direc = basePath + "safe360";

	/**
	 * 获取本应用视频文件路径
	 */
	public static String getVideoPath() {
		File file = new File(direc + File.separatorChar + "video/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return direc + File.separatorChar + "video/";
	}

	/**
	 * 获取本应用图片文件路径
	 */
	public static String getImgPath() {
		File file = new File(direc + File.separatorChar + "img/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return direc + File.separatorChar + "img/";
	}

	/**
	 * 获取本应用图片文件路径
	 */
	public static String getSafeImgPath() {
		File file = new File(direc + File.separatorChar + "img/safe/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return direc + File.separatorChar + "img/safe/";
	}


	public static final String apkPath = direc + "/safelogin.apk";

}
