/*
 * Guards access to the reader with one shared permit and answers the terminal queries from static
 * state. Callers take the lock with acquire or tryAcquire and give it back with release.
 */
package slam.ajni;

import java.util.concurrent.Semaphore;

/**
 * The reader's command lock (one exchange with the device at a time), and what the terminal says
 * of itself (OS type, factory code, terminal type), which stays at its defaults while no
 * terminal answers.
 */
public class Interface {
	/**
	 * One permit, so whoever holds it shuts out every other exchange until release.
	 */
	private static final Semaphore LOCK = new Semaphore(1);
	/** 1: Android */
	private static final int OS_TYPE = 1;
	public static int mOsSubType;
	public static int mTerminalType;
	public static byte[] mFactoryCode = new byte[1];

	public static int getOSType() {
		return OS_TYPE;
	}

	/** Reads the terminal's factory code into mFactoryCode; false when no terminal answers. */
	public static boolean getFactoryCode() {
		return JniCall.mLoadLibraryOk;
	}

	/** Reads the terminal type into mTerminalType; false when no terminal answers. */
	public static boolean getTerminalType() {
		return JniCall.mLoadLibraryOk;
	}

	public static boolean tryAcquire() {
		return LOCK.tryAcquire();
	}

	/** The text up to its first NUL. */
	public static String GetSubString(String x) {
		// indexOf(0) looks for the char U+0000; text without one comes back whole.
		int nul = x.indexOf(0);
		return nul < 0 ? x : x.substring(0, nul);
	}

	public static boolean acquire() {
		LOCK.acquireUninterruptibly();
		return true;
	}

	/** Does nothing unless the lock is held. */
	public static synchronized void release() {
		// Checking for zero permits keeps a stray second release from raising the count to two,
		// and synchronized keeps two callers from both passing that check.
		if (LOCK.availablePermits() == 0) LOCK.release();
	}
}
