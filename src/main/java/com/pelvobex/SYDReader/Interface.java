/*
 * Serialises SIM jobs through a single-permit semaphore that callers take with acquire and give
 * back with release.
 */
package com.pelvobex.SYDReader;

import java.util.concurrent.Semaphore;

/**
 * The lock around a SIM job of DeviceBluetooth/DeviceBluetoothNew; separate from slam.ajni's,
 * which each command takes inside it. release() without a held acquire does nothing, as the
 * callers' catch blocks release whether or not they acquired.
 */
public class Interface {
	private static final Semaphore LOCK = new Semaphore(1);

	public static boolean acquire() {
		LOCK.acquireUninterruptibly();
		return true;
	}

	public static synchronized void release() {
		// A permit is returned only when none is free, so the count never rises above one.
		if (LOCK.availablePermits() == 0) LOCK.release();
	}
}
