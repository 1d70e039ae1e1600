package com.renletro.reader;

import android.util.Log;

/** Stand-in for the SR reader SDK's user notices (vendor code, not to be had here): logged. */
public class Notifier {
	public static void show(String message) {
		Log.w("Notifier", message);
	}
}
