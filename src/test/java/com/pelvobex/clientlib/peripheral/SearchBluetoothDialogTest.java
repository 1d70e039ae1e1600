package com.pelvobex.clientlib.peripheral;

import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.clientlib.model.BUError;
import com.sybeza.mobileappshell.App;
import com.sybeza.mobileappshell.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.MiniReader;
import standin.Sim;
import standin.StandInBluetooth;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
		StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class})
public class SearchBluetoothDialogTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	BUError linked;

	@Before
	public void putReadersInReach() {
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		StandInBluetooth.put(DeviceBluetoothTest.MAC_A, "U61-A", -40, new MiniReader(null, new Sim("1", false)));
		StandInBluetooth.put(DeviceBluetoothTest.MAC_B, "KAER-B", -70, new MiniReader(null, new Sim("2", false)));
	}

	@After
	public void disconnect() {
		DeviceBluetooth.getInstance().Mini_release();
		DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
		StandInBluetooth.clear();
	}

	private SearchBluetoothDialog open() {
		linked = null;
		SearchBluetoothDialog dlg = new SearchBluetoothDialog(activity);
		dlg.registerLinkBlueListener(result -> linked = result);
		dlg.show();
		return dlg;
	}

	private void waitForLink() {
		Waits.until(() -> linked != null);
	}

	@Test
	public void connectsByItselfToTheLastReader() {
		// With a saved address that matches a reader in reach, the dialog links without any tap,
		// closes itself and leaves a link that answers the handshake.
		App.saveLastBluetoothMacAddr(DeviceBluetoothTest.MAC_B);
		SearchBluetoothDialog dlg = open();
		waitForLink();
		assertEquals(0, linked.getCode());
		assertFalse(dlg.isShowing());
		assertTrue(DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess);
		assertEquals(1, DeviceBluetooth.getInstance().Mini_handshake());
	}

	@Test
	public void listsTheReadersFoundAndConnectsTheChosenOne() {
		// An empty saved address leaves nothing to link automatically, so the dialog only
		// searches.
		App.saveLastBluetoothMacAddr("");
		SearchBluetoothDialog dlg = open();
		// Running the main looper's queued work lets the found devices reach the list before it is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) dlg.findViewById(R.id.list_bluetooth);
		assertEquals(2, list.getAdapter().getCount());
		// getView builds row 0 so that its name text can be read directly.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name);
		assertEquals("U61-A", first.getText().toString());

		// Tapping row 0 links that reader and saves its address as the last one, for the next
		// automatic link.
		list.performItemClick(null, 0, 0);
		waitForLink();
		assertEquals(0, linked.getCode());
		assertEquals(DeviceBluetoothTest.MAC_A, App.getLastBluetoothMacAddr());
	}

	@Test
	public void closingCancels() {
		App.saveLastBluetoothMacAddr("");
		SearchBluetoothDialog dlg = open();
		shadowOf(Looper.getMainLooper()).idle();
		// Under Robolectric, SystemClock.sleep moves the test clock forward, so 600 ms of the
		// search pass before the dialog is closed.
		SystemClock.sleep(600);
		dlg.findViewById(R.id.iv_close).performClick();
		// The cancel result is delivered during the click, so no wait is needed before checking
		// its code -1 and its message.
		assertEquals(-1, linked.getCode());
		assertEquals("连接被取消!", linked.getMessage());
	}

	@Test
	public void loadingDialogShowsTheCallersText() {
		// Show takes the text to display, and Dismiss is called statically, so the caller keeps no
		// handle to the dialog.
		MyLoadingDialog.Show(activity, "正在读取身份证…");
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("正在读取身份证…", message.getText().toString());
		MyLoadingDialog.Dismiss();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
