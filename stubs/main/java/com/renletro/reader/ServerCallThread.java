package com.renletro.reader;

/**
 * Stand-in for the SR reader SDK's relay between the reader and a decode server (vendor code; its
 * conversation is not known here). A read needs a ready reader: without one it ends with -2
 * (reader connect failed), with one with -7 (read error), and wakes its caller (which starts it
 * holding the wait lock and then waits).
 */
public class ServerCallThread extends Thread {
	private final Object waitLock;
	private final ReaderSession link;
	private volatile int result = -7;

	public ServerCallThread(CardReaderDriver driver, ReaderSession link, ServerTransaction server) {
		this(driver.waitLock, link, server);
	}

	ServerCallThread(Object waitLock, ReaderSession link, ServerTransaction server) {
		this.waitLock = waitLock;
		this.link = link;
	}

	@Override
	public void run() {
		result = link.getState() == 3 ? -7 : -2;
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}

	/** No server is reached, so there is no delay to measure. */
	public long getNetDelay() {
		return 0;
	}

	public int getResult() {
		return result;
	}
}
