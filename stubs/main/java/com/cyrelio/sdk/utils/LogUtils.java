package com.cyrelio.sdk.utils;

import android.util.Log;

/** Stand-in for the KAER reader SDK's log (vendor code, not to be had here). */
public class LogUtils {
	private static final String TAG = "KaerSdk";

	public static void d(String msg) { Log.d(TAG, msg); }
	public static void i(String msg) { Log.i(TAG, msg); }
	public static void w(String msg) { Log.w(TAG, msg); }
	public static void e(String msg) { Log.e(TAG, msg); }
	public static void e(String msg, Throwable t) { Log.e(TAG, msg, t); }
}
