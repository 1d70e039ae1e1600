/*
 * Copies a stream in 8 KB chunks, optionally reporting each chunk to a listener, and closes
 * streams while swallowing close errors; copy leaves both streams open for the caller.
 */
package com.sybeza.mobileappshell.update;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copying with progress, and quiet closing. */
public class IOUtils {

	/** Told after each chunk: its length and the bytes copied so far. */
	public interface CopyListener {
		void onCopy(int readLen, long copyLen);
	}

	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, null);
	}

	public static long copy(InputStream in, OutputStream out, CopyListener listener) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		// read returns -1 at the end; the > 0 test also stops on a zero-byte read. For a
		// 20,000-byte stream whose reads fill the buffer, the listener sees (8192, 8192), (8192,
		// 16384), then (3616, 20000).
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			total += n;
			if (listener != null) listener.onCopy(n, total);
		}
		// Flushed before returning so buffered bytes reach the sink; neither stream is closed.
		out.flush();
		return total;
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
