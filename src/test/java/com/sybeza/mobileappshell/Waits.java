/*
 * Polls a condition: each round runs the main looper, either only what is due now or advancing its
 * clock by step, then sleeps 20 ms of real time.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that the app's own threads do: runs what the main looper has due, sleeps a
 * little, and checks again, until done holds or the time is up (then the test fails).
 */
public final class Waits {
	private Waits() {
	}

	/** Up to 20 s, without moving Robolectric's clock (readers keep their own time). */
	public static void until(BooleanSupplier done) {
		until(20000, Duration.ZERO, done);
	}

	/** Up to 20 s, moving Robolectric's clock on by step each round (delayed messages come due). */
	public static void until(Duration step, BooleanSupplier done) {
		until(20000, step, done);
	}

	/**
	 * The condition is checked before every round and once more when time runs out, so a 20000 ms
	 * limit with 20 ms sleeps allows at most about a thousand rounds; ok keeps the last result for
	 * the assertion.
	 */
	public static void until(long timeoutMs, Duration step, BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMs;
		boolean ok;
		while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
			if (step.isZero()) shadowOf(Looper.getMainLooper()).idle();
			else shadowOf(Looper.getMainLooper()).idleFor(step);
			SystemClock.sleep(20);
		}
		assertTrue("in time", ok);
	}
}
