/*
 * Every caller in the process shares one timestamp.
 */
package com.pelvobex.clientlib.peripheral;

import android.os.SystemClock;

/** Ignores a second tap that comes right after the first. */
public class ButtonUtil {
	private static final long MIN_INTERVAL_MS = 500;
	private static long lastClick;

	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		// Every call resets the timestamp, so taps 400 ms apart all count as fast, however many
		// there are.
		boolean fast = now - lastClick < MIN_INTERVAL_MS;
		lastClick = now;
		return fast;
	}
}
