package com.renletro.reader;

import android.util.Log;

/** Stand-in for the SR reader SDK's log (vendor code, not to be had here). */
public class Logger {
	public static void print(String msg) { Log.i("SRReader", msg); }
	public static void log(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
