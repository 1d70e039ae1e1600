/*
 * Passes each call straight to android.util.Log with the same tag and message.
 */
package com.pelvobex.tools.util;

import android.util.Log;

/** The device classes' log. */
public class LogUtil {
	public static void v(String tag, String msg) { Log.v(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
