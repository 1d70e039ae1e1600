package com.pelvobex.clientlib.peripheral;

import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.bluetooth.SYDBlueReaderHelper;
import com.pelvobex.clientlib.model.BUSYDReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.DecodeServer;
import standin.Sim;
import standin.StandInBluetooth;
import standin.U53Reader;

/** The U53 separate reader (type 1) with its decode server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
		StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class})
public class SeparateReaderTest {
	// Both readers carry a card from BluetoothPeripheralIOTest, and only readerA's SIM is
	// writable.
	final U53Reader readerA = new U53Reader(BluetoothPeripheralIOTest.CARD_1, new Sim("89860011112222333344", true));
	final U53Reader readerB = new U53Reader(BluetoothPeripheralIOTest.CARD_2, new Sim("89860055556666777788", false));
	final List<Message> messages = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Android recycles a Message once handleMessage returns, so a copy is kept rather than
			// the original.
			messages.add(Message.obtain(msg));
		}
	};
	DecodeServer server;

	@Before
	public void putReadersInReach() throws Exception {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_A, "U53-A", -40, readerA);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_B, "U53-B", -50, readerB);
		// Port 0 lets the system pick a free port, which server.port() then passes to BUSYDReader.
		server = new DecodeServer(0);
		BUSYDReader.setIpAndPort("127.0.0.1", server.port());
	}

	@After
	public void close() throws Exception {
		BUSYDReader.close();
		server.close();
		StandInBluetooth.clear();
	}

	private Message readCard() {
		messages.clear();
		BUSYDReader.getSYDBlueReaderHelper(handler).readCard();
		Waits.until(() -> !messages.isEmpty());
		// Only the first message is returned; clearing the list before the call keeps earlier
		// results out.
		return messages.get(0);
	}

	@Test
	public void connectsOnlyToAReaderInReach() {
		assertFalse(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_GONE));
		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_A));

		com.pelvobex.SYDReader.BluetoothClient search = new com.pelvobex.SYDReader.BluetoothClient();
		search.startDiscovery(RuntimeEnvironment.getApplication(), null);
		// Cancelling twice, the second time with no search running, must not throw.
		search.cancelDiscovery();
		search.cancelDiscovery();
	}

	@Test
	public void readsEachCardThroughTheDecodeServer() {
		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_A));
		assertEquals(SYDBlueReaderHelper.MSG_GET_ID_INFO_SUCC, readCard().what);
		IdentityCardZ card = BUSYDReader.getSYDBlueReaderHelper(handler).getIdentityCard();
		BluetoothPeripheralIOTest.assertIsCard1(card);

		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_B));
		readCard();
		card = BUSYDReader.getSYDBlueReaderHelper(handler).getIdentityCard();
		assertEquals("李四娜", card.name);
		// This path joins the period with a hyphen, so CARD_2's open end reads 20200315-长期.
		assertEquals("20200315-长期", card.period);
	}

	@Test
	public void failsWithoutServerCardOrReader() throws Exception {
		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_A));
		readerA.card = null;
		Message m = readCard();
		// With no card on the reader, the message carries -2, with its text in obj.
		assertEquals(-2, m.what);
		assertEquals("读卡失败，请放好身份证", m.obj);

		readerA.card = BluetoothPeripheralIOTest.CARD_1;
		// Closing the server while the card is back turns the same read into -3, the decode-server
		// failure; the @After step then closes the server a second time.
		server.close();
		m = readCard();
		assertEquals(-3, m.what);
		assertEquals("解码服务器连接失败", m.obj);

		// With the reader link closed, the read fails with -1.
		BUSYDReader.close();
		assertEquals(-1, readCard().what);
	}

	@Test
	public void writesTheSimThroughDeviceBluetoothNew() {
		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_A));
		// DeviceBluetoothNew sends its SIM commands through the U53 helper, so it talks to
		// whichever reader that helper is linked to.
		DeviceBluetoothNew.getInstance().setBluetoothHlep(BUSYDReader.getSYDBlueReaderHelper(handler));
		DeviceBluetoothNew sim = DeviceBluetoothNew.getInstance();
		assertEquals("89860011112222333344", sim.readIccid());
		// A writable SIM gives 2 before the writes and 1 after them, the same as with
		// DeviceBluetooth.
		assertEquals(2, sim.isWhiteCard((byte) 0));
		assertTrue(sim.writeSimImsi("460001234567890"));
		assertTrue(sim.writeSimSmsc("13800100500"));
		assertEquals("+8613800100500", readerA.sim.smsc);
		assertEquals(1, sim.isWhiteCard((byte) 0));

		// Registering MAC_B moves the helper's link, and the same DeviceBluetoothNew then reads
		// readerB's SIM.
		assertTrue(BUSYDReader.getSYDBlueReaderHelper(handler).registerBlueCard(DeviceBluetoothTest.MAC_B));
		assertEquals("89860055556666777788", sim.readIccid());
		readerB.sim.writable = false;
		assertFalse(sim.writeSimImsi("460001234567891"));
	}
}
