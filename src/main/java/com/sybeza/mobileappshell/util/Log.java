/*
 * Passes each call straight to android.util.Log at the same level, so every call site logs through
 * one place.
 */
package com.sybeza.mobileappshell.util;

/** The web shell's log, to Android's. */
public class Log {
	public static void v(String tag, String msg) { android.util.Log.v(tag, msg); }
	public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
	public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
	public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
}
