/*
 * Static logging wrappers over android.util.Log that print only when DEBUG is true, which it is
 * not by default. Most methods use the fixed tag and prefix the message with the calling class and
 * method; write logs with a caller-given tag and no prefix.
 */
package com.selvirio.ElectricCar2.utile;

import android.util.Log;

public class OutLog
{
	protected static final String TAG = "uubase";
	public static boolean DEBUG = false;

	public static void write(String title, String info)
	{
		if (DEBUG)
			Log.w(title, info);
	}

	public static void v(String msg)
	{
		if (DEBUG)
			Log.v(TAG, buildMessage(msg));
	}

	public static void v(String msg, Throwable thr)
	{
		if (DEBUG)
			Log.v(TAG, buildMessage(msg), thr);
	}

	public static void d(String msg)
	{
		if (DEBUG)
			Log.d(TAG, buildMessage(msg));
	}

	public static void d(String msg, Throwable thr)
	{
		if (DEBUG)
			Log.d(TAG, buildMessage(msg), thr);
	}

	public static void i(String msg)
	{
		if (DEBUG)
			Log.i(TAG, buildMessage(msg));
	}

	public static void i(String msg, Throwable thr)
	{
		if (DEBUG)
			Log.i(TAG, buildMessage(msg), thr);
	}

	public static void e(String msg)
	{
		if (DEBUG)
			Log.e(TAG, buildMessage(msg));
	}

	public static void w(String msg)
	{
		if (DEBUG)
			Log.w(TAG, buildMessage(msg));
	}

	public static void w(String msg, Throwable thr)
	{
		if (DEBUG)
			Log.w(TAG, buildMessage(msg), thr);
	}

	public static void w(Throwable thr)
	{
		if (DEBUG)
			Log.w(TAG, buildMessage(""), thr);
	}

	public static void e(String msg, Throwable thr)
	{
		if (DEBUG)
			Log.e(TAG, buildMessage(msg), thr);
	}

	protected static String buildMessage(String msg)
	{
		// Index 0 is buildMessage, 1 the OutLog method and 2 its caller; a call through any
		// further wrapper would name that wrapper instead.
		StackTraceElement caller = (new Throwable())
				.fillInStackTrace()
				.getStackTrace()[2];

		return caller.getClassName() + "." + caller.getMethodName() + "(): "
				+ msg;
	}
}
