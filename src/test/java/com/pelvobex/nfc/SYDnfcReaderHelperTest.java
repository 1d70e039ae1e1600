/*
 * Reads ID cards over NFC through SYDnfcReaderHelper. A tag reaches the helper either by
 * reader-mode dispatch or inside an intent, and the helper decodes it through the DecodeServer.
 * The result goes to the handler of a Busi_Idcard_device, which calls the callback set in arm()
 * with the card, a code and a message. The codes seen here are 0 for a read, 1 for a server
 * failure, 2 for a tag that is gone and 3 for a tag that is not an ID card.
 */
package com.pelvobex.nfc;

import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.TextView;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.clientlib.peripheral.BluetoothPeripheralIOTest;
import com.pelvobex.hhd.Busi_Idcard_device;
import com.pelvobex.hhd.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.DecodeServer;
import standin.StandInNfc;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInNfc.Card.class)
public class SYDnfcReaderHelperTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final Busi_Idcard_device device = new Busi_Idcard_device(activity);
	/**
	 * The helper posts to device.mHandler, so results come out through the device's callback, not
	 * through the helper.
	 */
	final SYDnfcReaderHelper helper = new SYDnfcReaderHelper(device.mHandler, activity);
	DecodeServer server;
	IdentityCardZ card;
	Integer code;
	String message;

	@Before
	public void arm() throws Exception {
		// Both the NFC hardware flag and the NFC system feature are turned on, so the activity has
		// an adapter to use.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		server = new DecodeServer(0);
		helper.setTheServer("127.0.0.1", server.port(), "127.0.0.1", server.port());
		device.setIdCardCallback((c, err, msg) -> {
			card = c;
			code = err;
			message = msg;
		});
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	private ShadowNfcAdapter nfc() {
		return shadowOf(NfcAdapter.getDefaultAdapter(activity));
	}

	private void waitForResult() {
		Waits.until(() -> code != null);
	}

	private void present(Tag tag) {
		// Cleared first, since waitForResult stops at the first non-null code.
		code = null;
		nfc().dispatchTagDiscovered(tag);
		waitForResult();
	}

	@Test
	public void readsEachCardHeldToThePhone() {
		helper.EnableSystemNFCMessage();
		// Enabling puts the adapter into reader mode, so dispatched tags go to the helper.
		assertTrue(nfc().isInReaderMode());
		present(StandInNfc.present(BluetoothPeripheralIOTest.CARD_1));
		assertEquals(0, (int) code);
		BluetoothPeripheralIOTest.assertIsCard1(card);

		present(StandInNfc.present(BluetoothPeripheralIOTest.CARD_2));
		assertEquals("李四娜", card.name);

		helper.DisableSystemNFCMessage();
		assertFalse(nfc().isInReaderMode());
	}

	@Test
	public void readsTheTagOfAnIntent() {
		Intent idCard = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, StandInNfc.present(BluetoothPeripheralIOTest.CARD_2));
		Intent other = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, StandInNfc.otherTag());
		// isNFC tells an ID-card tag apart from any other tag carried under the same action.
		assertTrue(helper.isNFC(idCard));
		assertFalse(helper.isNFC(other));
		code = null;
		// Reading from an intent works here without EnableSystemNFCMessage having been called.
		helper.readCardWithIntent(idCard);
		waitForResult();
		assertEquals(0, (int) code);
		assertEquals("310101198512312345", card.cardNo);
	}

	@Test
	public void reportsEachFailure() throws Exception {
		helper.EnableSystemNFCMessage();
		present(StandInNfc.otherTag());
		assertEquals(3, (int) code);
		// A tag that is not an ID card gives 3 and no card.
		assertNull(card);

		Tag removed = StandInNfc.present(BluetoothPeripheralIOTest.CARD_1);
		StandInNfc.remove(removed);
		// A tag removed before it is read gives 2.
		present(removed);
		assertEquals(2, (int) code);

		server.close();
		// A good card with the server closed gives 1 and the decode-server message.
		present(StandInNfc.present(BluetoothPeripheralIOTest.CARD_1));
		assertEquals(1, (int) code);
		assertEquals("解码服务器连接失败", message);

		// dialogInit returns a dialog that is already showing, with the given text as its message.
		AlertDialog dialog = Common.dialogInit(activity, "证件信息", "读取失败");
		assertTrue(dialog.isShowing());
		assertEquals("读取失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}
}
