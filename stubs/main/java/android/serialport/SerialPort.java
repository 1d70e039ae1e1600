package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the serial-port library (native, not to be had here): the device file opened for
 * reading and writing; the line speed is not set (no native termios).
 */
public class SerialPort {
	private final FileInputStream in;
	private final FileOutputStream out;

	public SerialPort(String path, int baudRate) throws SecurityException, IOException {
		// No access check is made here, while the library tries su chmod and throws
		// SecurityException when it is denied.
		File device = new File(path);
		in = new FileInputStream(device);
		out = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
