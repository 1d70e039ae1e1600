package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The two other shells, MainActivity and FullscreenActivity, from their own start intents. */
@RunWith(RobolectricTestRunner.class)
public class OtherShellsTest {

	private static String command(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(url, client.shouldOverrideUrlLoading(web, url));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void mainActivityLoadsTheSetUrlAndAnswersItsCommands() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		assertEquals(a.getResources().getStringArray(R.array.web_url)[App.VERSION], shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dev).getVisibility());

		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, a.findViewById(R.id.loadingImage));

		assertEquals("javascript:callBack('11', \"22&2.2\")", command(web, "getver://"));
		assertEquals("javascript:callBack('17', 0)", command(web, "cleardate://"));
		assertEquals("javascript:callBack('16', 0)", command(web, "setdate://?userId=u01"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals("javascript:callBack('1', 1)", command(web, "isbluetoothenable://"));
		assertEquals("javascript:callBack('20', 0)", command(web, "hasnfc://"));

		a.handleSetting(null);
		assertEquals(MySettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		command(web, "exit://");
		assertTrue(a.isFinishing());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("edit_0", "http://127.0.0.1:18080/app/pages/home.html").commit();
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("http://127.0.0.1:18080/app/pages/home.html", shadowOf((WebView) b.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void fullscreenActivityLoadsTheSetUrlAndReadsThroughTheReader() {
		FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		WebView web = a.findViewById(R.id.webView1);
		assertEquals(a.getString(R.string.default_url), shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, a.getString(R.string.default_url));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

		shadowOf(BluetoothClient.mBlueAdapter).setEnabled(false);
		command(web, "takebluetooth://");
		shadowOf(Looper.getMainLooper()).idle();
		Intent enable = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

		command(web, "takephoto://");
		assertEquals("scan.idcard.reg.CameraActitivy", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
