package com.renletro.reader;

import android.util.Log;

/** Stand-in for the SR reader SDK's log (vendor code, not to be had here). */
public class Logger {
	public static void print(String msg) { Log.i("SRReader", String.valueOf(msg)); }
	public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
	public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
}
