/*
 * Exercises OtgCardReader with no USB reader attached, and checks the photo decoder in
 * IDImageUtil. One reader is built per test instance, with a listener that ignores every callback
 * and a ManagerInfo kept in a field. Because the test holds that ManagerInfo, servers it adds are
 * seen by the reader. The read test registers a server before reading. The firmware test registers
 * a USB device before asking, and the photo test needs no reader at all.
 */
package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.renletro.icardreader.model.IdentityCardZ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import sunrise.IDImageUtil;

/** The SR reader SDK's OTG driver, as far as it runs with no reader, and its photo decoding. */
@RunWith(RobolectricTestRunner.class)
public class OtgCardReaderTest {
	/**
	 * The same object is handed to the reader below, so entries added to theSetServer() here reach
	 * the reader.
	 */
	private final ManagerInfo info = new ManagerInfo();
	private final OtgCardReader reader = new OtgCardReader(RuntimeEnvironment.getApplication(), new StateListener() {
		public void idInfoText(byte[] text) { }
		public void idImage(byte[] photo) { }
		public void idInfo(IdentityCardZ card) { }
		public void onNetDelayChange(long delay) { }
	}, null, null, info);

	@Test
	public void aReadWithNoReaderEndsAndTheServerCallFailsQuietly() throws Exception {
		info.theSetServer().add(new ReaderServerInfo("127.0.0.1", 9));
		// With no USB reader present, the read is expected to end with -2 rather than block for
		// the whole 10000 timeout or throw.
		assertEquals(-2, reader.readWithTimeout(10000));

		// Binding port 0 gets a free port, and closing the socket at once leaves that port with
		// nothing listening. The connect inside sendToServer therefore fails, and the test expects
		// null instead of an exception.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertNull(reader.sendToServer(new byte[] {1, 2}, "127.0.0.1", closed));
	}

	@Test
	public void aDeviceWithNoManufacturerNeedsNoFirmwareCheck() {
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The device has only a name set and no manufacturer. Adding it with permission granted
		// lets isFirmwareSupported find it and answer true.
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
		assertTrue(reader.isFirmwareSupported());
	}

	@Test
	public void aPhotoComesBackDecoded() {
		// The input is 1024 zero bytes. The result must be longer than the input and start with
		// 'B','M', the header of a bitmap file.
		byte[] decoded = IDImageUtil.dealIDImageToByteArray(new byte[1024]);
		assertTrue(decoded != null && decoded.length > 1024 && decoded[0] == 'B' && decoded[1] == 'M');
	}
}
