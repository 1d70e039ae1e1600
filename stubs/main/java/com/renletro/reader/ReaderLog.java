package com.renletro.reader;

import android.util.Log;

/** Stand-in for the SR reader drivers' log (vendor code): the SDK's Logger under the drivers' names. */
public class ReaderLog extends Logger {
	public static void log(String msg) { print(msg); }
	public static void record(String msg) { print(msg); }
	public static void verbose(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
}
