package com.cyrelio.sdk;

/** Stand-in for the KAER reader SDK's receive buffer (vendor code): bytes in, bytes out, in order. */
public class DataTransfer {
	private final byte[] buf;
	private int start, len;

	public DataTransfer(int capacity) {
		buf = new byte[capacity];
	}

	/** Keeps count bytes of data; what does not fit is dropped. */
	public synchronized void AddData(byte[] data, int count) {
		for (int i = 0; i < count && len < buf.length; i++, len++) buf[(start + len) % buf.length] = data[i];
	}

	public synchronized int GetDataLen() {
		return len;
	}

	/** Takes count bytes (at most what is held) into out. */
	public synchronized int ReadMultiData(byte[] out, int count) {
		int n = Math.min(count, len);
		for (int i = 0; i < n; i++) out[i] = buf[(start + i) % buf.length];
		start = (start + n) % buf.length;
		len -= n;
		return n;
	}
}
