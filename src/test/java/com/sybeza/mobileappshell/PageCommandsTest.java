/*
 * Runs MainActivityNew against a local Backend and plays page navigations through the current
 * WebView's client. Each test checks the javascript:callBack URL the shell loads back and what the
 * command leaves behind in PreferencesBCR, the clipboard, external storage, started activities or
 * BUSystem. Every test starts from a new shell whose first WebView has appeared, and the backend
 * is closed afterwards so the next test opens its own.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvobex.clientlib.model.BUSystem;
import com.sybeza.mobileappshell.update.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import scan.idcard.reg.PreferencesBCR;
import standin.Backend;

/** A page's commands that need no device, as the page sees them (javascript:callBack). */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {
	Backend backend;
	MainActivityNew shell;

	@Before
	public void openTheShell() throws Exception {
		backend = new Backend(0, Backend.DATA);
		// BUSystem.busiSystem is static, so the version that an upgrade command stored in an
		// earlier test is cleared before this shell starts.
		BUSystem.busiSystem.setVersion(null);
		// The backend answers from init-main.json while the shell starts up.
		backend.answerFile = "init-main.json";
		shell = Robolectric.buildActivity(MainActivityNew.class, new Intent().putExtra("bundle_webview_url", backend.baseUrl())).setup().get();
		// The shell's WebView appears only after startup work has run, so commands wait until
		// currentWebView returns one.
		MainActivityNewTest.waitFor(() -> MainActivityNewTest.currentWebView(shell) != null);
	}

	@After
	public void close() throws Exception {
		backend.close();
	}

	/** The page navigates to url; what the app loads back into it. */
	private String page(String url) {
		WebView web = MainActivityNewTest.currentWebView(shell);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A command the client lets the WebView load itself would fail this assertion.
		assertTrue(url, client.shouldOverrideUrlLoading(web, url));
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void versionAndUnknownUrls() {
		// Here the version is quoted with single quotes, unlike MainActivity's double-quoted
		// answer, and an ordinary page under the backend is not claimed.
		assertEquals("javascript:callBack('11', '22&2.2')", page("getver://"));
		WebView web = MainActivityNewTest.currentWebView(shell);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.baseUrl() + "/pages/home.html"));
	}

	@Test
	public void userAndServersAreSavedAndCleared() {
		// The JSON body saves the user and password plus one server entry per readcard TYPE. A
		// TYPE that is not in the list, such as SR, reads back with an empty IP.
		assertEquals("javascript:callBack('16', 0)", page("setdate://{\"userId\":\"u01\",\"pwd\":\"p01\",\"readcard\":["
				+ "{\"IP\":\"127.0.0.1\",\"PORT\":\"9001\",\"TYPE\":\"U53\",\"PWD\":\"\",\"USERNAME\":\"\"},"
				+ "{\"IP\":\"127.0.0.1\",\"PORT\":\"9003\",\"TYPE\":\"KAER\",\"PWD\":\"k\",\"USERNAME\":\"admin\"}]}"));
		assertEquals("9001", PreferencesBCR.getobjectInfo(shell, "U53").getPORT());
		assertEquals("admin", PreferencesBCR.getobjectInfo(shell, "KAER").getUSERNAME());
		assertEquals("", PreferencesBCR.getobjectInfo(shell, "SR").getIP());
		WebView web = MainActivityNewTest.currentWebView(shell);
		// The password is withheld from the page at other.example and given to a page started
		// under the backend's base URL.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page.html", null);
		assertEquals("another site's page gets no password",
				"javascript:callBack('15', {\"userId\":\"\",\"pwd\":\"\",\"codeString\":\"\"})", page("getdate://"));
		shadowOf(web).getWebViewClient().onPageStarted(web, backend.baseUrl() + "/pages/home.html", null);
		assertEquals("javascript:callBack('15', {\"userId\":\"u01\",\"pwd\":\"p01\",\"codeString\":\"\"})", page("getdate://"));
		assertEquals("javascript:callBack('17', 0)", page("cleardate://"));
		assertEquals("javascript:callBack('15', {\"userId\":\"\",\"pwd\":\"\",\"codeString\":\"\"})", page("getdate://"));

		page("setdate://not json");
		assertEquals("", PreferencesBCR.getobjectInfo(shell, "U53").getIP());
	}

	@Test
	public void aNewerWebVersionClearsTheCaches() {
		// The version 3 is stored and answered with code 14. A lower 2 afterwards loads nothing
		// new and leaves 3 stored.
		assertEquals("javascript:callBack('14', 0)", page("webversion://3"));
		assertEquals("3", PreferencesBCR.getWebVersion(shell));
		String before = shadowOf(MainActivityNewTest.currentWebView(shell)).getLastLoadedUrl();
		assertEquals(before, page("webversion://2"));
		assertEquals("3", PreferencesBCR.getWebVersion(shell));
	}

	@Test
	public void callSaveAndCopy() throws Exception {
		// An empty number is answered at once with code 1 and an error message. A number opens a
		// confirm dialog whose positive button, once the looper has run, starts ACTION_CALL on
		// tel:.
		assertEquals("javascript:callBack('9', {code:\"1\",msg:\"号码不能为空\"})", page("callphone://"));
		page("callphone://10086");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		assertEquals("javascript:callBack('txtsavefun', {\"msg\":\"保存成功\",\"code\":\"0000\"})", page("txtsavefun://?txt=订单号123"));
		assertEquals("订单号123", ((ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] picture = {1, 2, 3, 4};
		assertEquals("javascript:callBack('picturesavefun', {\"msg\":\"保存成功\",\"code\":\"0000\"})",
				page("picturesavefun://?imgbase64=" + Base64.encodeToString(picture, Base64.NO_WRAP)));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "jike").listFiles();
		assertEquals(1, saved.length);

		page("openotherbrowser://?otherurl=http://127.0.0.1:18080/app/pages/home.html");
		assertEquals("http://127.0.0.1:18080/app/pages/home.html", shadowOf(shell).getNextStartedActivity().getDataString());
	}

	@Test
	public void upgradeStartsTheUpdateUnlessPutOff() {
		page("upgrade://?pkgname=" + backend.baseUrl() + "/pkg/app-5.apk&versioncode=5&type=1");
		Intent update = shadowOf(shell).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		// type=1 in the command arrives at UpdateActivity as updateType 02.
		assertEquals("02", update.getStringExtra("updateType"));
		assertEquals("5", BUSystem.busiSystem.getVersion().getStrVersionCode());

		// A LATER answer saved just now for version 5 holds the update back. One saved two days
		// earlier (2 × 24 × 3600 × 1000 = 172,800,000 ms) no longer does.
		PreferencesBCR.setUpdateMsg(shell, "5", "LATER", System.currentTimeMillis());
		page("upgrade://?pkgname=app-5.apk&versioncode=5&type=1");
		assertEquals(null, shadowOf(shell).getNextStartedActivity());
		PreferencesBCR.setUpdateMsg(shell, "5", "LATER", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		page("upgrade://?pkgname=app-5.apk&versioncode=5&type=1");
		assertNotEquals(null, shadowOf(shell).getNextStartedActivity());
	}

	@Test
	public void pageLinksOpenPages() {
		WebView home = MainActivityNewTest.currentWebView(shell);
		// A clientpagetab=true link opens in a new page, and the shell drops that parameter from
		// the URL, leaving id=7 between stray & separators.
		page(backend.baseUrl() + "/pages/detail.html?clientpagetab=true&id=7");
		MainActivityNewTest.waitFor(() -> MainActivityNewTest.currentWebView(shell) != home);
		assertEquals(backend.baseUrl() + "/pages/detail.html?&id=7&", shadowOf(MainActivityNewTest.currentWebView(shell)).getLastLoadedUrl());
	}
}
