/*
 * Opens the shell against a Backend on a free port and drives page commands the way a page would.
 * Each command is a custom-scheme URL handed to the WebView client's shouldOverrideUrlLoading, and
 * the test then waits for the javascript:callBack URL the shell loads in reply. RecordingWebView
 * keeps every loaded URL, and command and answer read only the entries after an index saved
 * beforehand, so older callbacks of the same type are ignored. Setup enables Bluetooth and
 * registers four readers with different signal strengths and SIMs, and servers() must be sent
 * before reads that need the decode server. Screens the shell starts for a result are built and
 * finished by finishStarted, which hands their result back to the shell.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.view.ViewGroup;

import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.BluetoothPeripheralIOTest;
import com.pelvobex.clientlib.peripheral.DeviceBluetooth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Backend;
import standin.DecodeServer;
import standin.MiniReader;
import standin.Sim;
import standin.SppCardReader;
import standin.StandInBluetooth;
import standin.StandInCamera;
import standin.StandInNfc;
import standin.U53Reader;

/** A page's device commands, end to end through the running shell and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class, StandInBluetooth.Socket.class,
		StandInBluetooth.Sleep.class, StandInNfc.Card.class, StandInCamera.class, DeviceCommandsTest.RecordingWebView.class})
public class DeviceCommandsTest {
	// Four addresses, each registered in openTheShell with the name the tests select it by.
	static final String MINI = "00:11:22:33:44:01", U53 = "00:11:22:33:44:02", SR = "00:11:22:33:44:03", KAER = "00:11:22:33:44:04";
	Backend backend;
	DecodeServer decoder;
	MainActivityNew shell;
	WebView web;
	// Kept in a field so a test can check what a write command stored on its SIM.
	MiniReader mini = new MiniReader(BluetoothPeripheralIOTest.CARD_1, new Sim("89860011110000000001", true));

	@Before
	public void openTheShell() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// BluetoothClient.mBlueAdapter and the default adapter are switched separately, so both
		// are enabled here. Some tests later turn just one of them off.
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StandInBluetooth.put(MINI, "U61", -40, mini);
		StandInBluetooth.put(U53, "U53", -50, new U53Reader(BluetoothPeripheralIOTest.CARD_2, new Sim("89860011110000000002", false)));
		StandInBluetooth.put(SR, "SR", -60, new SppCardReader(BluetoothPeripheralIOTest.CARD_1, new Sim("89860011110000000003", true)));
		StandInBluetooth.put(KAER, "KAER", -70, new SppCardReader(BluetoothPeripheralIOTest.CARD_2, new Sim("89860011110000000004", true)));
		backend = new Backend(0, Backend.DATA);
		decoder = new DecodeServer(0);
		// BUSystem.busiSystem is shared across tests, and its version is set to null before the
		// shell starts.
		BUSystem.busiSystem.setVersion(null);
		shell = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("bundle_webview_url", backend.baseUrl())).setup().get();
		// The shell loads its first page on its own, so the test waits until a page web view
		// exists before taking it.
		MainActivityNewTest.waitFor(() -> MainActivityNewTest.currentWebView(shell) != null);
		web = MainActivityNewTest.currentWebView(shell);
	}

	@After
	public void close() throws Exception {
		// Releases the Mini link, closes both servers and clears the Bluetooth registry, so no
		// device or port carries over into the next test.
		DeviceBluetooth.getInstance().Mini_release();
		backend.close();
		decoder.close();
		StandInBluetooth.clear();
	}

	/** Keeps every URL a WebView is told to load, javascript: callBacks included. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Copy-on-write, because answer reads the list while the shell may still be adding URLs to
		 * it.
		 */
		final List<String> loaded = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			// Passing the call on keeps ShadowWebView's own record of loaded URLs working as
			// usual.
			super.loadUrl(url);
		}
	}

	private List<String> loaded() {
		return ((RecordingWebView) Shadow.extract(web)).loaded;
	}

	/** Runs the command and waits for the page's callBack of that type; returns its argument. */
	private String command(String url, String type) {
		// The index is taken before the command runs, so only callbacks loaded after it count as
		// the answer.
		int from = loaded().size();
		// A true return means the client took the URL as a command; the URL itself serves as the
		// failure message.
		assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return answer(from, type);
	}

	private String answer(int from, String type) {
		// Example: for type "5", a loaded URL javascript:callBack('5',{code:0}) yields {code:0}.
		// The code drops the prefix and the final ')' and then trims.
		String prefix = "javascript:callBack('" + type + "',";
		// A one-element array so the lambda can store the match it finds.
		String[] found = {null};
		// the app's own waits keep Robolectric's clock (StandInBluetooth.Sleep); only run what is due
		Waits.until(() -> {
			List<String> l = loaded();
			for (int i = from; i < l.size() && found[0] == null; i++) if (l.get(i).startsWith(prefix)) found[0] = l.get(i);
			return found[0] != null;
		});
		return found[0].substring(prefix.length(), found[0].length() - 1).trim();
	}

	private void servers() {
		// Sends setdate (answer type 16) with three readcard entries, U53, SR and KAER, all
		// pointing at the decode server's port with empty credentials.
		command("setdate://{\"userId\":\"u\",\"pwd\":\"p\",\"readcard\":["
				+ "{\"IP\":\"127.0.0.1\",\"PORT\":\"" + decoder.port() + "\",\"TYPE\":\"U53\",\"PWD\":\"\",\"USERNAME\":\"\"},"
				+ "{\"IP\":\"127.0.0.1\",\"PORT\":\"" + decoder.port() + "\",\"TYPE\":\"SR\",\"PWD\":\"\",\"USERNAME\":\"\"},"
				+ "{\"IP\":\"127.0.0.1\",\"PORT\":\"" + decoder.port() + "\",\"TYPE\":\"KAER\",\"PWD\":\"\",\"USERNAME\":\"\"}]}", "16");
	}

	@Test
	public void searchesChoosesAndReadsEachReaderType() {
		// A fifth device whose name holds a double quote and an apostrophe. It checks that the
		// search result escapes the name inside its JSON.
		StandInBluetooth.put("00:11:22:33:44:06", "读卡\"器'1", -80, null);
		assertEquals("0", command("isbluetoothenable://", "1"));
		int from = loaded().size();
		// Each found device produces a type 3 callback before the search's own type 7 answer: five
		// in all, the four readers plus this odd name.
		command("searchbluetooth://", "7");
		long found = loaded().subList(from, loaded().size()).stream().filter(u -> u.startsWith("javascript:callBack('3'")).count();
		assertEquals(5, found);
		assertTrue(loaded().stream().anyMatch(u -> u.contains("\"name\":\"U53\"") && u.contains("\"range\":\"-50\"")));
		// The expected text shows the double quote escaped with a backslash, while the apostrophe
		// is left as it is.
		assertTrue(loaded().stream().anyMatch(u -> u.contains("\"name\":\"读卡\\\"器'1\",")));
		servers();

		// An integrated ("yiti") reader. After selecting it, the shell remembers its address, and
		// a card read returns the card's name, number, date and RecognizeType 0.
		assertEquals("0", command("selectbluetooth://mac=" + MINI + "&name=U61&type=yiti", "4"));
		assertEquals(MINI, App.getLastBluetoothMacAddr());
		assertEquals("0", command("isconnectbluetooth://", "6"));
		String card = command("readcard://", "5");
		assertTrue(card, card.startsWith("{code:0,cardInfo:{Name:\"张三\""));
		assertTrue(card, card.contains("CardNo:\"11010119900101123X\"") && card.contains("EffectedDate:\"20150101\"") && card.contains("RecognizeType:\"0\""));
		// The readiccid and iswhitecard answers use single quotes, which the test swaps or drops
		// before comparing.
		assertEquals("\"89860011110000000001\"", command("readiccid://", "21").replace("'", "\""));
		assertEquals("2", command("iswhitecard://", "22").replace("'", ""));
		command("writecard://imsi=460001234567890&centernumber=13800100500", "23");
		// The centre number is stored on the SIM with +86 in front: 13800100500 becomes
		// +8613800100500.
		assertEquals("+8613800100500", mini.sim.smsc);

		// A separate ("fenti") reader. Selecting it sets the remembered reader kind to 1.
		assertEquals("0", command("selectbluetooth://mac=" + U53 + "&name=U53&type=fenti", "4"));
		assertEquals(1, App.getLastBluetoothMacKind());
		card = command("readcard://", "5");
		assertTrue(card, card.contains("Name:\"李四娜\"") && card.contains("EffectedDate:\"20200315\""));

		assertEquals("0", command("selectbluetooth://mac=" + SR + "&name=SR&type=fenti", "4"));
		// A read through the SR reader reports RecognizeType 4.
		assertTrue(command("readcard://", "5").contains("RecognizeType:\"4\""));

		assertEquals("0", command("selectbluetooth://mac=" + KAER + "&name=KAER&type=fenti", "4"));
		assertTrue(command("readcard://", "5").contains("Name:\"李四娜\""));

		// An address never registered answers "1". Once MINI is removed from the registry, its
		// formerly working address also answers "1", so selection checks the device each time it
		// is asked.
		assertEquals("1", command("selectbluetooth://mac=00:11:22:33:44:99&name=X9&type=yiti", "4"));
		StandInBluetooth.remove(MINI);
		assertEquals("1", command("selectbluetooth://mac=" + MINI + "&name=U61&type=yiti", "4"));
		assertEquals("0", command("disconnectbluetooth://", "8"));
	}

	@Test
	public void readersNeedTheirServers() {
		// cleardate (type 17) removes the servers, so a U53 read then answers with code 9999.
		command("cleardate://", "17");
		command("searchbluetooth://", "7");
		assertEquals("0", command("selectbluetooth://mac=" + U53 + "&name=U53&type=fenti", "4"));
		assertTrue(command("readcard://", "5").startsWith("{code:9999"));
		// Unlike the U53 read, linking a KAER reader does not depend on its server.
		assertEquals("a KAER reader links before its server is set", "0", command("selectbluetooth://mac=" + KAER + "&name=KAER&type=fenti", "4"));

		servers();
		// This reader is registered after the search. Selecting it answers "1", and the read
		// afterwards is only checked to answer at all.
		StandInBluetooth.put("00:11:22:33:44:05", "SR", -60, new SppCardReader(BluetoothPeripheralIOTest.CARD_1, new Sim("89860011110000000005", true)));
		assertEquals("an SR reader not found in the search", "1", command("selectbluetooth://mac=00:11:22:33:44:05&name=SR&type=fenti", "4"));
		assertTrue(command("readcard://", "5").length() > 0);
	}

	@Test
	public void readsAnIdCardOverNfc() {
		// The NFC hardware flag, the NFC system feature and the enabled adapter are all set before
		// hasnfc answers "1".
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(shell.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(shell)).setEnabled(true);
		assertEquals("1", command("hasnfc://", "20"));
		servers();
		int from = loaded().size();
		// readcardnfc answers only after a tag arrives, so the URL is sent directly. The answer is
		// awaited after the tag is dispatched.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "readcardnfc://"));
		shadowOf(NfcAdapter.getDefaultAdapter(shell)).dispatchTagDiscovered(StandInNfc.present(BluetoothPeripheralIOTest.CARD_2));
		String card = answer(from, "5");
		assertTrue(card, card.contains("Name:\"李四娜\"") && card.contains("CardNo:\"310101198512312345\""));
	}

	/** Runs the screen the page started and hands its result back, as the phone would. */
	private void finishStarted(java.util.function.Consumer<Activity> use) {
		// The first idle lets the shell's start request be queued. The second lets the screen set
		// its result, which receiveResult then delivers to the shell as the system would.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(shell).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
		use.accept(screen);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(shell).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> intentClass(Intent intent) {
		try {
			// The activity class is looked up from the intent's component name; a missing class
			// fails the test.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraScannerSignatureLivenessAndShare() throws Exception {
		StandInCamera.show(CameraScreensTest.plainPicture(0xFF3366FF));
		int from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takepicture://");
		finishStarted(cam -> cam.findViewById(R.id.camera_shutter).performClick());
		// The takepicture answer (type 18) must be longer than 100 characters, far more than a
		// short error reply.
		assertTrue(answer(from, "18").length() > 100);

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The gallery URI returns a JPEG through the content resolver. takephoto with seq 9 opens
		// a chooser whose first item starts the picker, and the answer ends with the seq '9'.
		shadowOf(shell.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(CameraScreensTest.plainPicture(0xFF3366FF)));
		from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takephoto://?seq=9");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(shell).getNextStartedActivityForResult().intent;
		shadowOf(shell).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		String picked = answer(from, "18");
		assertTrue("a gallery photo comes back: " + picked, picked.length() > 20 && picked.endsWith("'9'"));

		// The second text holds a quote, an apostrophe and a parenthesis. The answer must equal
		// JSONObject.quote(text), the text as a quoted and escaped JSON string.
		for (String text : new String[] {"6901234567892", "名称\"x'); alert('1"}) {
			StandInCamera.show(CameraScreensTest.qrPicture(text));
			from = loaded().size();
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "brcode://");
			// The scanner finishes on its own once it decodes the frame, so nothing needs
			// clicking.
			finishStarted(scan -> { });
			assertEquals(org.json.JSONObject.quote(text), answer(from, "24"));
		}

		from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takesign://");
		finishStarted(sign -> sign.findViewById(R.id.tablet_ok).performClick());
		assertTrue(answer(from, "19").length() > 10);

		// Three frames for three clicks. The liveness screen then leads to a second started
		// screen, which btn_ok finishes before the liveDetect answer arrives with code 0000.
		StandInCamera.show(CameraScreensTest.plainPicture(0xFFFF0000), CameraScreensTest.plainPicture(0xFF00FF00), CameraScreensTest.plainPicture(0xFF0000FF));
		from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "livedetect://?count=3&sort=blink");
		finishStarted(live -> {
			for (int i = 0; i < 3; i++) {
				CameraScreensTest.button(live, "开始").performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		});
		finishStarted(result -> result.findViewById(R.id.btn_ok).performClick());
		assertTrue(answer(from, "liveDetect").contains("\"code\":\"0000\""));

		// With this package installed, the share board lists it. The first entry is clicked, the
		// send intent must target that package, and after RESULT_OK the answer carries code 0000.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(shell.getPackageManager()).installPackage(wechat);
		from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"sharefun://?title=标题&text=描述&link=http://127.0.0.1:18080/app/pages/home.html&imgurl=AQID");
		LinearLayout board = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		board.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(shell).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mm", send.getPackage());
		shadowOf(shell).receiveResult(send, Activity.RESULT_OK, null);
		assertTrue(answer(from, "sharefun").contains("\"code\":\"0000\""));
	}

	@Test
	public void bluetoothOffAndEachReadersSim() {
		// With the default adapter off, isbluetoothenable answers "1" and the search answers type
		// 3 with code 1 and a message, instead of type 7.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals("1", command("isbluetoothenable://", "1"));
		assertEquals("{code:\"1\",msg:\"蓝牙未启动\"}", command("searchbluetooth://", "3"));
		int from = loaded().size();
		// openbluetooth asks the system to enable Bluetooth. The adapter is switched on before
		// RESULT_OK is returned, so the type 2 answer is "0".
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openbluetooth://");
		shadowOf(Looper.getMainLooper()).idle();
		Intent enable = shadowOf(shell).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(shell).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals("0", answer(from, "2"));

		servers();
		command("searchbluetooth://", "7");
		// Each row holds the address, the name, the expected ICCID and the expected iswhitecard
		// answer; U53 differs from the other two.
		String[][] readers = {{U53, "U53", "89860011110000000002", "1"}, {SR, "SR", "89860011110000000003", "2"},
				{KAER, "KAER", "89860011110000000004", "2"}};
		for (String[] r : readers) {
			assertEquals(r[1], "0", command("selectbluetooth://mac=" + r[0] + "&name=" + r[1] + "&type=fenti", "4"));
			assertTrue(r[1], command("readiccid://", "21").contains(r[2]));
			assertEquals(r[1], r[3], command("iswhitecard://", "22").replace("'", ""));
			command("writecard://imsi=460001234567890&centernumber=13800100500", "23");
		}
		assertEquals("0", command("canceldiscovery://", "10"));
	}

	@Test
	public void takebluetoothAsksForBluetoothThenAReader() {
		// With BluetoothClient's adapter off, takebluetooth first asks the system to enable
		// Bluetooth.
		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takebluetooth://");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(shell).getNextStartedActivityForResult().intent.getAction());

		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(true);
		// The link flag is cleared and MINI is saved as the last address. With the adapter on,
		// takebluetooth then links to that reader and answers with a card read (type 5) instead of
		// asking.
		DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
		App.saveLastBluetoothMacAddr(MINI);
		int from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takebluetooth://");
		String card = answer(from, "5");
		assertTrue(card, card.contains("Name:\"张三\"") && card.contains("RecognizeType:\"0\""));
	}

	@Test
	public void takephotoRecognisesTheCard() throws Exception {
		// A photographed card is recognised from the QR text and reports RecognizeType 1.
		StandInCamera.show(CameraScreensTest.qrPicture("王五|男|汉|19800101|广州市天河区1号|440101198001011234"));
		int from = loaded().size();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takephoto://");
		finishStarted(cam -> CameraScreensTest.button(cam, "拍照").performClick());
		String card = answer(from, "5");
		assertTrue(card, card.contains("Name:\"王五\"") && card.contains("CardNo:\"440101198001011234\"") && card.contains("RecognizeType:\"1\""));

		StandInCamera.show(CameraScreensTest.plainPicture(0xFF808080));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takephoto://");
		finishStarted(cam -> CameraScreensTest.button(cam, "拍照").performClick());
		// A grey picture gives no card, so the test waits for the latest dialog to show the
		// failure message.
		Waits.until(10000, Duration.ZERO, () -> "识别证件失败!".equals(message()));
	}

	// Returns the text of the message view in the latest dialog, or null when there is no dialog
	// or no such view.
	private static String message() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		android.widget.TextView m = d == null ? null : (android.widget.TextView) d.findViewById(R.id.message);
		return m == null ? null : m.getText().toString();
	}
}
