/*
 * Copies each byte the client's input stream yields into its receive buffer until the stream ends
 * or fails.
 */
package com.pelvobex.SYDReader;

import java.io.IOException;
import java.io.InputStream;

/** Moves what the reader sends into the client's receive buffer until the link ends. */
class ReceiveThread extends Thread {
	private final BluetoothClient client;

	ReceiveThread(BluetoothClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		InputStream in = client.inputStream;
		try {
			while (true) {
				int n = in.read(buf);
				// End of stream leaves by the same exit as a broken link.
				if (n < 0) throw new IOException("end of stream");
				for (int i = 0; i < n; i++) client.writeToBuffer(buf[i]);
			}
		} catch (IOException e) {
			// When the disconnected flag is set, it is cleared instead of onConnectionLost being
			// called.
			if (client.disconnected) client.clearDisconnected();
			else client.onConnectionLost();
		}
	}
}
