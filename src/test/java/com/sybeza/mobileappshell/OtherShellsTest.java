/*
 * Drives MainActivity and FullscreenActivity by handing their WebViewClient custom-scheme URLs,
 * the way a page would navigate, and reading back the javascript: URL each shell loads in reply.
 * Calls to onPageStarted move the page the shell believes is current, and the credential and
 * camera commands answer differently depending on that page. The last test feeds a gallery result
 * through onActivityResult and checks that the photo returns to the page as a callBack.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.bluetooth.BluetoothClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import scan.idcard.reg.PreferencesBCR;

/** The two other shells, MainActivity and FullscreenActivity, from their own start intents. */
@RunWith(RobolectricTestRunner.class)
public class OtherShellsTest {

	/**
	 * The assertion requires the client to claim the URL, so a command that falls through to
	 * ordinary loading fails here instead of returning a stale last URL.
	 */
	private static String command(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(url, client.shouldOverrideUrlLoading(web, url));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void mainActivityLoadsTheSetUrlAndAnswersItsCommands() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		// The first load uses web_url's entry at App.VERSION, because no edit_0 value has been
		// saved yet in this test's preferences.
		assertEquals(a.getResources().getStringArray(R.array.web_url)[App.VERSION], shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dev).getVisibility());

		// The loading image is removed only after the first page finishes and a second of
		// main-looper time has passed, which is why findViewById then returns null.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, a.findViewById(R.id.loadingImage));

		assertEquals("javascript:callBack('11', \"22&2.2\")", command(web, "getver://"));
		assertEquals("javascript:callBack('17', 0)", command(web, "cleardate://"));
		assertEquals("javascript:callBack('16', 0)", command(web, "setdate://?userId=u01"));
		// Saved credentials go to a page started at web_url's own entry, while the page at
		// other.example gets empty userId and pwd fields.
		PreferencesBCR.setUserInfo(a, "userId=u01&pwd=p01", "p01");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
		assertEquals("another site's page gets no password",
				"javascript:callBack('15', {\"userId\":\"\",\"pwd\":\"\",\"codeString\":\"\"})", command(web, "getdate://"));
		shadowOf(web).getWebViewClient().onPageStarted(web, a.getResources().getStringArray(R.array.web_url)[App.VERSION], null);
		assertEquals("javascript:callBack('15', {\"userId\":\"u01\",\"pwd\":\"p01\",\"codeString\":\"\"})", command(web, "getdate://"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals("javascript:callBack('1', 1)", command(web, "isbluetoothenable://"));
		assertEquals("javascript:callBack('20', 0)", command(web, "hasnfc://"));

		a.handleSetting(null);
		assertEquals(MySettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		command(web, "exit://");
		assertTrue(a.isFinishing());

		// A second MainActivity, built after edit_0 is committed, loads that URL instead of
		// web_url's entry.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("edit_0", "http://127.0.0.1:18080/app/pages/home.html").commit();
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("http://127.0.0.1:18080/app/pages/home.html", shadowOf((WebView) b.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void fullscreenActivityLoadsTheSetUrlAndReadsThroughTheReader() {
		FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		// FullscreenActivity starts at the default_url string, not at web_url, and finishing that
		// page loads a javascript: URL into it.
		assertEquals(a.getString(R.string.default_url), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, a.getString(R.string.default_url), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, a.getString(R.string.default_url));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(false);
		command(web, "takebluetooth://");
		shadowOf(Looper.getMainLooper()).idle();
		Intent enable = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

		command(web, "takephoto://");
		assertEquals("scan.idcard.reg.CameraActitivy", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
		assertFalse("another site's page can't start the camera", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "takephoto://"));
		web.loadUrl("about:blank");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://other.example/page.html");
		assertEquals("nor gets the bridge", "about:blank", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mainActivityReturnsAGalleryPhoto() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Uri photo = Uri.parse("content://media/external/images/media/8");
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(CameraScreensTest.plainPicture(0xFF3366FF)));
		// The test passes request code 2 and RESULT_OK with the registered content URI; NATIVE
		// graphics lets the picture bytes decode. The prefix "javascript:callBack('18', " is 26
		// characters, so a length over 40 means at least 15 characters of photo data follow.
		a.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));
		String js = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:callBack('18', ") && js.length() > 40);
	}
}
