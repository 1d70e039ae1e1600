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
}
