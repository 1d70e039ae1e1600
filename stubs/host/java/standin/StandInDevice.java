package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stand-in Bluetooth device (host glue, not the app's code): the sockets the app opens to its
 * address reach it, and discovery announces it (see StandInBluetooth).
 */
public interface StandInDevice {
	/** Answers the app over one connection until it closes. */
	void serve(InputStream fromApp, OutputStream toApp) throws IOException;

	/**
	 * The next byte from the app, -1 when interrupted. It polls, so that a connection outlives
	 * the app thread that last wrote to it (a pipe's blocking read fails once that thread ends).
	 */
	static int read(InputStream in) throws IOException {
		while (in.available() == 0) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		return in.read();
	}
}
