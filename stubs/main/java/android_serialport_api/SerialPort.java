package android_serialport_api;

import java.io.File;
import java.io.IOException;

/** Stand-in for the older serial-port library (native, not to be had here): the newer one's stand-in. */
public class SerialPort extends android.serialport.SerialPort {
	public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
		// flags is ignored; the library passes it on to open().
		super(device.getPath(), baudRate);
	}
}
