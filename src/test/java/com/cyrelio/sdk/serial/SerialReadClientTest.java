/*
 * Checks that the serial client's singleton opens a plain temp file as a port at 115200, returning
 * 0, and later reports its state as 0.
 */
package com.cyrelio.sdk.serial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import com.sybeza.mobileappshell.Waits;

/** The KAER SDK's serial client on a port that a plain file stands for. */
@RunWith(RobolectricTestRunner.class)
public class SerialReadClientTest {

	@Test
	public void aPortThatEndsIsClosed() throws Exception {
		File port = File.createTempFile("ttyS", null);
		Files.write(port.toPath(), new byte[] {0x01, 0x02});
		SerialReadClient client = SerialReadClient.getInstance();
		assertEquals(0, client.openSerialPort(port.getPath(), 115200));
		// The file holds only two bytes, so reading soon ends and the state is expected to drop to
		// 0.
		Waits.until(() -> client.getSerialState() == 0);
	}
}
