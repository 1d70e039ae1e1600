package slam.ajni;

import java.util.concurrent.Semaphore;

/** The reader's command lock: one exchange with the device at a time. */
public class Interface {
	private static final Semaphore LOCK = new Semaphore(1);

	public static boolean acquire() {
		LOCK.acquireUninterruptibly();
		return true;
	}

	/** Does nothing unless the lock is held. */
	public static synchronized void release() {
		if (LOCK.availablePermits() == 0) LOCK.release();
	}
}
