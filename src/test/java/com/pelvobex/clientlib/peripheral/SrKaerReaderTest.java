package com.pelvobex.clientlib.peripheral;

import java.time.Duration;
import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.read.KaerBlueReaderHelper;
import com.cyrelio.sdk.IDCardItem;
import com.pelvobex.bluetooth.BlueReaderHelper;
import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.clientlib.model.BUSYDReader;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.Sim;
import standin.SppCardReader;
import standin.StandInBluetooth;

/** The SR (type 2) and KAER (type 3) separate readers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
		StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class})
public class SrKaerReaderTest {
	// readerA's SIM is writable; readerB's is not until the KAER test turns it on.
	final SppCardReader readerA = new SppCardReader(BluetoothPeripheralIOTest.CARD_1, new Sim("89860011112222333344", true));
	final SppCardReader readerB = new SppCardReader(BluetoothPeripheralIOTest.CARD_2, new Sim("89860055556666777788", false));
	final Context context = RuntimeEnvironment.getApplication();
	final List<Message> messages = new ArrayList<>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The copy is kept because the looper recycles the original Message after dispatch.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void putReadersInReach() {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_A, "SR-A", -40, readerA);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_B, "KAER-B", -50, readerB);
	}

	@After
	public void clear() {
		StandInBluetooth.clear();
	}

	private Message next() {
		Waits.until(10000, Duration.ZERO, () -> !messages.isEmpty());
		// Removing the message lets successive calls step through the results in the order they
		// were posted.
		return messages.remove(0);
	}

	@Test
	public void srReadsTheCardAndTheSim() {
		BlueReaderHelper sr = BUSYDReader.getSRBlueReaderHelper(context, handler);
		assertFalse(sr.openBlueConnect(DeviceBluetoothTest.MAC_GONE));
		// A read after a failed connect still posts a result, -7.
		sr.read();
		assertEquals(-7, next().what);

		assertTrue(sr.openBlueConnect(DeviceBluetoothTest.MAC_A));
		sr.read();
		Message m = next();
		assertEquals(0, m.what);
		BluetoothPeripheralIOTest.assertIsCard1((IdentityCardZ) m.obj);

		IDReadCardInfo info = sr.readCardInfo();
		assertEquals(IDReadCardInfo.RES_CARD_SUCCESS, info.retCode);
		assertEquals("89860011112222333344", info.ICCID);
		// CARDTYPE is "1" before any write and turns to "0" after the IMSI and SMS writes to this
		// writable SIM.
		assertEquals("1", info.CARDTYPE);
		assertEquals(1, sr.writeIMSI("460001234567890"));
		assertEquals(1, sr.writeSMS("13800100500", "13800100500"));
		// Unlike DeviceBluetooth, this path stores the SMSC without a +86 prefix.
		assertEquals("13800100500", readerA.sim.smsc);
		assertEquals("0", sr.readCardInfo().CARDTYPE);

		readerA.card = null;
		sr.read();
		// A linked reader with no card gives -10, which differs from the -7 seen after
		// closeBlueConnect.
		assertEquals(-10, next().what);
		sr.closeBlueConnect();
		sr.read();
		assertEquals(-7, next().what);
	}

	@Test
	public void kaerReadsTheCardAndTheSim() {
		KaerBlueReaderHelper kaer = new KaerBlueReaderHelper(context, handler);
		// Set before connecting; the read below still posts 200 with retCode 1 under this address
		// and port.
		kaer.setIpPort("127.0.0.1", 1);
		assertFalse(kaer.connect(DeviceBluetoothTest.MAC_GONE));
		assertTrue(kaer.connect(DeviceBluetoothTest.MAC_B));
		kaer.read();
		Message m = next();
		// Success arrives as message 200 carrying an IDCardItem with retCode 1, and the start and
		// end dates sit in separate fields.
		assertEquals(200, m.what);
		IDCardItem item = (IDCardItem) m.obj;
		assertEquals(1, item.retCode);
		assertEquals("李四娜", item.partyName);
		assertEquals("女", item.gender);
		assertEquals("回", item.nation);
		assertEquals("19851231", item.bornDay);
		assertEquals("310101198512312345", item.certNumber);
		assertEquals("20200315", item.effDate);
		assertEquals("长期", item.expDate);

		// The SIM calls below run on a fresh connect to the same reader.
		assertTrue(kaer.connect(DeviceBluetoothTest.MAC_B));
		assertEquals("89860055556666777788", kaer.readIccid());
		assertEquals("1", kaer.readIMSI());
		readerB.sim.writable = false;
		// writeIMSI returns 0 while the SIM refuses writes and 1 once it accepts them.
		assertEquals(0, kaer.writeIMSI("460001234567891"));
		readerB.sim.writable = true;
		assertEquals(1, kaer.writeIMSI("460001234567891"));
		assertEquals(1, kaer.writeSMS("13800100500"));
		// Disconnected here, so the card-removed read below starts from a new link.
		kaer.disconnect();

		readerB.card = null;
		assertTrue(kaer.connect(DeviceBluetoothTest.MAC_B));
		kaer.read();
		// Without a card, the item carries retCode -1 and readIMSI then answers "-1".
		assertEquals(-1, ((IDCardItem) next().obj).retCode);
		assertEquals("-1", kaer.readIMSI());
	}
}
