/*
 * Starts MainActivityNew against a Backend on a free port, choosing before each start which init
 * answer file the backend serves, and waits for the outcome. currentWebView finds the page
 * fragment in tabcontent, or in subtabcontent when home is shown; DeviceCommandsTest reuses
 * waitFor and currentWebView. The tests cover the main tabs, the login page, closing when no
 * backend answers, and a required update shown before home.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** The web shell's start-up against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {
	Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend(0, Backend.DATA);
		// Clearing the shared version lets the first start in each test send the init request.
		// mainAnswerShowsTheHomeTabs shows that a second start, with the version kept, sends none.
		BUSystem.busiSystem.setVersion(null);
	}

	@After
	public void stopBackend() throws Exception {
		backend.close();
	}

	static void waitFor(BooleanSupplier done) {
		Waits.until(Duration.ofMillis(100), done);
	}

	MainActivityNew start(String answer) {
		// Must be set before the activity is built, because the init request goes out during
		// start-up.
		backend.answerFile = answer;
		ActivityController<MainActivityNew> c = Robolectric.buildActivity(MainActivityNew.class,
				new Intent().putExtra("bundle_webview_url", backend.baseUrl())).setup();
		return c.get();
	}

	static WebView currentWebView(MainActivityNew a) {
		Object page = a.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		// The home fragment hosts its page in a nested container, so the search looks one level
		// deeper.
		if (page instanceof HomeFragment) page = a.getSupportFragmentManager().findFragmentById(R.id.subtabcontent);
		return page instanceof PageFragment ? ((PageFragment) page).getWebView() : null;
	}

	@Test
	public void mainAnswerShowsTheHomeTabs() {
		MainActivityNew a = start("init-main.json");
		waitFor(() -> BUSystem.busiSystem.getVersion().isInitialInfo() && currentWebView(a) != null
				&& shadowOf(currentWebView(a)).getLastLoadedUrl() != null);
		// The first request is the init GET carrying the version. The backend's reply must leave a
		// JSESSIONID cookie for the base URL.
		assertTrue(backend.requests.get(0).startsWith("GET /app/adaptor/initializeAppAndroid.shtml?version="));
		assertTrue(CookieManager.getInstance().getCookie(backend.baseUrl()).contains("JSESSIONID="));
		assertEquals("业务", ((TextView) a.findViewById(R.id.item_2)).getText().toString());
		assertNotNull(((TextView) a.findViewById(R.id.item_4)).getCompoundDrawables()[1]);
		// The tab chosen from the answer loads its page with a tab parameter, here
		// business.html?tab=2.
		assertEquals(backend.baseUrl() + "/pages/business.html?tab=2", shadowOf(currentWebView(a)).getLastLoadedUrl());

		a.findViewById(R.id.item_4).performClick();
		waitFor(() -> currentWebView(a) != null && shadowOf(currentWebView(a)).getLastLoadedUrl() != null
				&& shadowOf(currentWebView(a)).getLastLoadedUrl().contains("mine.html"));

		MainActivityNew again = start("init-main.json");
		waitFor(() -> currentWebView(again) != null);
		// Across both starts, only one init request reaches the backend.
		assertEquals("the screen opened again asks no more and shows home", 1, backend.requests.stream().filter(r -> r.contains("initializeAppAndroid")).count());
	}

	@Test
	public void loginAnswerShowsTheLoginPage() {
		MainActivityNew a = start("init-login.json");
		waitFor(() -> currentWebView(a) != null && shadowOf(currentWebView(a)).getLastLoadedUrl() != null);
		assertTrue(shadowOf(currentWebView(a)).getLastLoadedUrl().startsWith(backend.baseUrl() + "/pages/login.html"));
	}

	@Test
	public void noAnswerClosesTheScreen() throws Exception {
		// Closing the backend before start leaves the init request unanswered, and the screen
		// finishes.
		backend.close();
		MainActivityNew a = start("init-main.json");
		waitFor(a::isFinishing);
	}

	@Test
	public void aRequiredUpdateComesFirstAndCancellingItShowsHome() {
		MainActivityNew a = start("init-update.json");
		Intent[] update = {null};
		waitFor(() -> (update[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals("com.sybeza.mobileappshell.update.UpdateActivity", update[0].getComponent().getClassName());
		// The update type "00" and the update log come from the answer. Cancelling the update
		// screen must still lead to a page load.
		assertEquals("00", update[0].getStringExtra("updateType"));
		assertEquals("修复读卡问题", BUSystem.busiSystem.getVersion().getStrUpdateLog());
		shadowOf(a).receiveResult(update[0], android.app.Activity.RESULT_CANCELED, null);
		waitFor(() -> currentWebView(a) != null && shadowOf(currentWebView(a)).getLastLoadedUrl() != null);
	}
}
