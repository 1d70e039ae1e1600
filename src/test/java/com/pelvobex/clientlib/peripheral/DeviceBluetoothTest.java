package com.pelvobex.clientlib.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelvobex.bluetooth.BluetoothClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.IdCard;
import standin.MiniReader;
import standin.Sim;
import standin.StandInBluetooth;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
		StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class})
public class DeviceBluetoothTest {
	// MAC_GONE is never registered with StandInBluetooth, so connecting to it always fails.
	static final String MAC_A = "00:11:22:33:44:55", MAC_B = "00:11:22:33:44:66", MAC_GONE = "00:11:22:33:44:77";

	// Only readerA's SIM is writable, which decides the isWhiteCard values and the write results
	// below.
	final MiniReader readerA = new MiniReader(null, new Sim("89860012345678901234", true));
	final MiniReader readerB = new MiniReader(null, new Sim("89860098765432109876", false));
	final DeviceBluetooth device = DeviceBluetooth.getInstance();
	final BluetoothClient client = device.mBluetoothClient;

	@Before
	public void putReadersInReach() {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		StandInBluetooth.put(MAC_A, "U61-A", -40, readerA);
		StandInBluetooth.put(MAC_B, "KAER-B", -60, readerB);
	}

	@After
	public void disconnect() {
		device.Mini_release();
		device.mIsLinkBlueToothSuccess = false;
		StandInBluetooth.clear();
	}

	static void connect(BluetoothClient client, String mac) {
		client.setDevice(mac);
		assertTrue(client.connectDevice());
		DeviceBluetooth.getInstance().setBluetoothClient(client);
		// Mini_Init returns 1 on success and -1 on failure.
		assertEquals(1, DeviceBluetooth.getInstance().Mini_Init());
		DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = true;
	}

	@Test
	public void connectsAndHandshakesOnlyWithAReaderInReach() {
		client.setDevice(MAC_GONE);
		assertFalse(client.connectDevice());

		connect(client, MAC_A);
		assertEquals(1, device.Mini_handshake());

		// After the reader leaves and the link is released, the handshake returns -1 and the
		// client cannot reconnect to the same address.
		StandInBluetooth.remove(MAC_A);
		device.Mini_release();
		assertEquals(-1, device.Mini_handshake());
		client.setDevice(MAC_A);
		assertFalse(client.connectDevice());

		device.setBluetoothClient(null);
		assertEquals("an init with no link fails", -1, device.Mini_Init());
		// A successful tryAcquire shows that the failed Mini_Init gave back the reader lock; the
		// release right after it frees the lock again for later tests.
		boolean free = slam.ajni.Interface.tryAcquire();
		slam.ajni.Interface.release();
		assertTrue("and leaves the lock free", free);
		// A second call must fail again, which shows the first failure was not recorded as done.
		assertEquals("and is not taken as done", -1, device.Mini_Init());
	}

	@Test
	public void readsTheSimOfEachReader() {
		connect(client, MAC_A);
		assertEquals("89860012345678901234", device.readIccid());
		// A writable SIM gives 2 before anything is written and 1 after the IMSI and SMSC writes;
		// a read-only SIM gives 1 throughout.
		assertEquals(2, device.isWhiteCard((byte) 0));
		assertTrue(device.writeSimImsi("460001234567890"));
		assertTrue(device.writeSimSmsc("13800100500"));
		assertEquals("460001234567890", readerA.sim.imsi);
		// The SMSC is stored with +86 in front of the number passed.
		assertEquals("+8613800100500", readerA.sim.smsc);
		assertEquals(1, device.isWhiteCard((byte) 0));

		device.Mini_release();
		connect(client, MAC_B);
		assertEquals("89860098765432109876", device.readIccid());
		assertEquals(1, device.isWhiteCard((byte) 0));
		readerB.sim.writable = false;
		assertFalse(device.writeSimImsi("460001234567891"));
		assertFalse(device.writeSimSmsc("13800100500"));
		// A refused write leaves the SIM's IMSI empty.
		assertEquals("", readerB.sim.imsi);
	}

	@Test
	public void aCorruptOrRefusedReplyFails() {
		connect(client, MAC_A);
		// A reply with a bad checksum makes readIccid return null.
		readerA.badCrcNext = true;
		assertEquals(null, device.readIccid());
		readerA.failNext = MiniReader.STATUS_NO_CARD;
		assertEquals(-1, device.isWhiteCard((byte) 0));
		// badCrcNext and failNext each spoil one reply, so the next read succeeds.
		assertNotEquals(null, device.readIccid());
	}
}
