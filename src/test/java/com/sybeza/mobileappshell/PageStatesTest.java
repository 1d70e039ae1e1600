/*
 * Exercises the PageFragment inside a running MainActivityNew: its no-network panel and refresh
 * button, load progress bar, gif for client.jsp pages, download handling, title bar, and back
 * after opening a detail page. The shell is built against a new Backend before each test, and the
 * Backend is closed after it.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/** A page's own states and its title bar, in the running shell. */
@RunWith(RobolectricTestRunner.class)
public class PageStatesTest {
	Backend backend;
	MainActivityNew shell;

	@Before
	public void openTheShell() throws Exception {
		backend = new Backend(0, Backend.DATA);
		// BUSystem.busiSystem is shared across tests, so its version is cleared before the shell
		// starts.
		BUSystem.busiSystem.setVersion(null);
		shell = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("bundle_webview_url", backend.baseUrl())).setup().get();
		MainActivityNewTest.waitFor(() -> MainActivityNewTest.currentWebView(shell) != null);
	}

	@After
	public void close() throws Exception {
		backend.close();
	}

	/**
	 * The page under test is the fragment in tabcontent; when that is a HomeFragment, it is the
	 * fragment nested in its subtabcontent instead.
	 */
	private PageFragment page() {
		Object home = shell.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		return (PageFragment) (home instanceof HomeFragment ? shell.getSupportFragmentManager().findFragmentById(R.id.subtabcontent) : home);
	}

	@Test
	public void noNetworkProgressGifAndDownloads() {
		PageFragment page = page();
		WebView web = page.getWebView();
		View panel = page.getView().findViewById(R.id.ll_netnoway);
		ConnectivityManager cm = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, loading shows the ll_netnoway panel. After a connected Wi-Fi
		// network is set, refresh hides the panel and reloads the same URL with its query intact.
		shadowOf(cm).setActiveNetworkInfo(null);
		page.loadUrl(backend.baseUrl() + "/pages/home.html?tab=1&again");
		assertEquals(View.VISIBLE, panel.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		page.getView().findViewById(R.id.iv_refresh).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(backend.baseUrl() + "/pages/home.html?tab=1&again", shadowOf(web).getLastLoadedUrl());

		ProgressBar progress = page.getView().findViewById(R.id.loadprogress);
		// A value below 100 shows the bar at that value and 100 hides it with GONE; the looper is
		// idled before each read.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());

		View gif = page.getView().findViewById(R.id.gifView);
		// App.gifFlag is static and stays true after this test. With it set, starting client.jsp
		// shows the gif and starting home.html hides it.
		App.gifFlag = true;
		shadowOf(web).getWebViewClient().onPageStarted(web, backend.baseUrl() + "/jkzyApp/client.jsp?", null);
		assertEquals(View.VISIBLE, gif.getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, backend.baseUrl() + "/pages/home.html", null);
		assertEquals(View.GONE, gif.getVisibility());

		// An ftp download starts nothing, while an http URL under the backend is handed to an
		// outside activity as its data.
		shadowOf(web).getDownloadListener().onDownloadStart("ftp://127.0.0.1/a.apk", "", "", "application/octet-stream", 1);
		assertNull(shadowOf(shell).getNextStartedActivity());
		shadowOf(web).getDownloadListener().onDownloadStart(backend.baseUrl() + "/pkg/a.apk", "", "", "application/octet-stream", 1);
		assertEquals(backend.baseUrl() + "/pkg/a.apk", shadowOf(shell).getNextStartedActivity().getDataString());
	}

	@Test
	public void titleBarAndBackKey() {
		PageFragment page = page();
		assertEquals("业务", ((TextView) page.getView().findViewById(R.id.tv_common_header_title)).getText().toString());
		Button left = page.getView().findViewById(R.id.btn_common_back);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, page.getView().findViewById(R.id.btn_common_help).getVisibility());

		WebView web = page.getWebView();
		// The clientpagetab link replaces the current page fragment, and the shell then consumes
		// back, with onKeyDown returning true.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.baseUrl() + "/pages/detail.html?clientpagetab=true&id=1");
		MainActivityNewTest.waitFor(() -> page() != page);
		PageFragment detail = page();
		assertTrue(shadowOf(detail.getWebView()).getLastLoadedUrl().contains("detail.html"));
		assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
