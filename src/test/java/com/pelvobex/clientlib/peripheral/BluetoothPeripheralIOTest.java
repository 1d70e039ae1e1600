package com.pelvobex.clientlib.peripheral;

import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.model.BUPeripheralIO;
import com.renletro.icardreader.model.IdentityCardZ;
import com.sybeza.mobileappshell.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Random;

import standin.IdCard;
import standin.MiniReader;
import standin.Sim;
import standin.StandInBluetooth;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
		StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class})
public class BluetoothPeripheralIOTest {
	// Sex and ethnic codes are stored raw: "1" and "01" must come back as 男 and 汉, and CARD_2's
	// "2" and "03" as 女 and 回.
	public static final IdCard CARD_1 = new IdCard("张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
			"北京市公安局东城分局", "20150101", "20350101", photo(1));
	public static final IdCard CARD_2 = new IdCard("李四娜", "2", "03", "19851231", "上海市黄浦区中山东一路1号", "310101198512312345",
			"上海市公安局黄浦分局", "20200315", "长期", photo(2));

	// readerA has a card and a writable SIM; readerB has a card and no SIM.
	final MiniReader readerA = new MiniReader(CARD_1, new Sim("89860012345678901234", true));
	final MiniReader readerB = new MiniReader(CARD_2, null);
	// This is the client owned by the DeviceBluetooth singleton, so connect() links the same
	// object that the peripheral code uses.
	final BluetoothClient client = DeviceBluetooth.getInstance().mBluetoothClient;
	BUBase result;
	BUError error;

	/** CARD_1 as the readers that answer an IdentityCardZ give it. */
	public static void assertIsCard1(IdentityCardZ card) {
		assertEquals("张三", card.name);
		assertEquals("11010119900101123X", card.cardNo);
		assertEquals("男", card.sex);
		assertEquals("汉", card.ethnicity);
		assertEquals("19900101", card.birth);
		assertEquals("北京市东城区景山前街4号", card.address);
		assertEquals("北京市公安局东城分局", card.authority);
		assertEquals("20150101-20350101", card.period);
		assertEquals(1024, card.avatar.length);
	}

	// A fixed seed gives the same 1024 bytes on every run, and the two seeds keep the two cards'
	// photos apart.
	static byte[] photo(int seed) {
		byte[] b = new byte[1024];
		new Random(seed).nextBytes(b);
		return b;
	}

	@Before
	public void putReadersInReach() {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_A, "U61-A", -40, readerA);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_B, "KAER-B", -60, readerB);
	}

	@After
	public void disconnect() {
		DeviceBluetooth.getInstance().Mini_release();
		DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
		StandInBluetooth.clear();
	}

	private void read() {
		// Cleared first, so a stale error from an earlier read cannot end the wait at once.
		error = null;
		App.getPeripheralIO().tackPhotoOcrOrReadID(this, BUPeripheralIO.IDINFO_BYREAD, (obj, err) -> {
			result = obj;
			error = err;
		});
		// The wait ends on error, not on result, so the callback must pass a non-null error even
		// on success, where its code is 0.
		Waits.until(() -> error != null);
	}

	@Test
	public void readsTheCardInEachReader() {
		DeviceBluetoothTest.connect(client, DeviceBluetoothTest.MAC_A);
		read();
		assertEquals(0, error.getCode());
		IdentityCard card = (IdentityCard) result;
		assertEquals("张三", card.getName());
		assertEquals("男", card.getSex());
		assertEquals("汉", card.getFlok());
		assertEquals("19900101", card.getBirthday());
		assertEquals("北京市东城区景山前街4号", card.getAddress());
		assertEquals("11010119900101123X", card.getNo());
		assertEquals("北京市公安局东城分局", card.getIssueAuthority());
		// Unlike IdentityCardZ.period, this validity is the two dates run together with no
		// separator.
		assertEquals("2015010120350101", card.getValidPreod());
		// The photo comes back as hex text, two characters per byte of a 38862-byte picture whose
		// first bytes are "BM", the start of a BMP file.
		assertEquals(38862 * 2, card.getPicEndata().length());
		assertTrue(card.getPicEndata().startsWith("424d"));
		String photo1 = card.getPicEndata();

		// Released before linking readerB, so the singleton holds one link at a time.
		DeviceBluetooth.getInstance().Mini_release();
		DeviceBluetoothTest.connect(client, DeviceBluetoothTest.MAC_B);
		read();
		card = (IdentityCard) result;
		assertEquals("李四娜", card.getName());
		assertEquals("女", card.getSex());
		assertEquals("回", card.getFlok());
		assertEquals("20200315长期", card.getValidPreod());
		// Different photo seeds must give a different decoded picture.
		assertTrue(!photo1.equals(card.getPicEndata()));
	}

	@Test
	public void reportsBluetoothOffNoReaderAndAFailedRead() {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(false);
		read();
		assertEquals(BUPeripheralIO.ERROR_NOADAPTER, error.getCode());

		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		read();
		// With the adapter on but nothing linked, the read fails as a device error, not as a
		// missing adapter.
		assertEquals(BUPeripheralIO.ERROR_DEVICE_EXCEPTION, error.getCode());

		DeviceBluetoothTest.connect(client, DeviceBluetoothTest.MAC_A);
		// Taking the card away leaves the link up, so this failure is the recognition error, with
		// its message and no result.
		readerA.card = null;
		read();
		assertEquals(BUPeripheralIO.ERROR_TACK_PHOTO_OCR_FAIL, error.getCode());
		assertEquals("证件识别失败请重试", error.getMessage());
		assertNull(result);

		// Once the reader is gone and the link is released, the read falls back to the device
		// error.
		StandInBluetooth.remove(DeviceBluetoothTest.MAC_A);
		DeviceBluetooth.getInstance().Mini_release();
		read();
		assertEquals(BUPeripheralIO.ERROR_DEVICE_EXCEPTION, error.getCode());
	}
}
