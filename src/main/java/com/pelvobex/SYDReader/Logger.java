/*
 * Passes each message straight to android.util.Log at the matching level, under the caller's tag.
 */
package com.pelvobex.SYDReader;

import android.util.Log;

/** The SYDReader classes' log. */
public class Logger {
	public static void verbose(String tag, String msg) { Log.v(tag, msg); }
	public static void debug(String tag, String msg) { Log.d(tag, msg); }
	public static void info(String tag, String msg) { Log.i(tag, msg); }
	public static void error(String tag, String msg) { Log.e(tag, msg); }
}
