/*
 * Builds WelcomeJumpurl for each check and reads its widgets, its BUSyscache preferences and the
 * intents it starts. The tests cover which URL the entry shows, what 进入 saves and starts, what
 * 清除缓存 removes, and the options menu that fills the entry from web_url.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

import scan.idcard.reg.PreferencesBCR;

/** The launcher: the URL entry screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJumpurlTest {

	private WelcomeJumpurl launch() {
		return Robolectric.buildActivity(WelcomeJumpurl.class).setup().get();
	}

	private static String url(WelcomeJumpurl a) {
		return ((EditText) a.findViewById(R.id.edit_url)).getText().toString();
	}

	@Test
	public void showsTheSavedUrlOrTheBuildsOwn() {
		WelcomeJumpurl a = launch();
		assertEquals("WEB-APP神器", ((TextView) a.findViewById(R.id.tv_common_header_title)).getText().toString());
		// With no saved jumpurl, the entry shows web_url's item at App.VERSION. Once jumpurl is
		// saved, a newly launched screen shows that value instead.
		assertEquals(a.getResources().getStringArray(R.array.web_url)[App.VERSION], url(a));
		assertEquals("进入", ((TextView) a.findViewById(R.id.btn_jump)).getText().toString());
		assertEquals("清除缓存", ((TextView) a.findViewById(R.id.btn_clear_cache)).getText().toString());

		BUSyscache.getPreferences(a).edit().putString("jumpurl", "http://127.0.0.1:18080/other").commit();
		assertEquals("http://127.0.0.1:18080/other", url(launch()));
	}

	@Test
	public void jumpSavesTheUrlAndOpensTheHomeScreen() {
		WelcomeJumpurl a = launch();
		// isAutoOnLine is set first so the test can see a jump to a changed URL clear it.
		BUSyscache.getPreferences(a).edit().putBoolean("isAutoOnLine", true).commit();
		((EditText) a.findViewById(R.id.edit_url)).setText("http://127.0.0.1:18080/app-test");
		a.findViewById(R.id.btn_jump).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/app-test", next.getStringExtra("bundle_webview_url"));
		assertEquals("http://127.0.0.1:18080/app-test", BUSyscache.getPreferences(a).getString("jumpurl", ""));
		assertFalse(BUSyscache.getPreferences(a).getBoolean("isAutoOnLine", true));

		BUSyscache.getPreferences(a).edit().putBoolean("isAutoOnLine", true).commit();
		a.findViewById(R.id.btn_jump).performClick();
		assertTrue("the same URL keeps it", BUSyscache.getPreferences(a).getBoolean("isAutoOnLine", false));
	}

	@Test
	public void clearCacheClearsDataAndAccountAndStays() throws Exception {
		WelcomeJumpurl a = launch();
		// Both a file in the resource cache path and the saved account are gone after the click,
		// and the screen starts nothing and stays open.
		PreferencesBCR.setUserInfo(a, "u1", "p1");
		File cached = new File(BUSystem.busiSystem.getCache().getResCachePath(), "icon.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		a.findViewById(R.id.btn_clear_cache).performClick();
		assertFalse(cached.exists());
		assertEquals("", BUSystem.busiSystem.getAccount());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void menuOffersEachUrl() {
		WelcomeJumpurl a = launch();
		Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		// onCreateOptionsMenu fills the RoboMenu with one item per web_url entry, and selecting
		// item 1 copies urls[1] into the entry.
		a.onCreateOptionsMenu(menu);
		String[] urls = a.getResources().getStringArray(R.array.web_url);
		assertEquals(urls.length, menu.size());
		a.onOptionsItemSelected(menu.getItem(1));
		assertEquals(urls[1], url(a));

		// onTestUrl, called with a null view, starts the shell with the entry's current URL, here
		// urls[1].
		a.onTestUrl(null);
		assertEquals(urls[1], shadowOf(a).getNextStartedActivity().getStringExtra("bundle_webview_url"));
	}
}
