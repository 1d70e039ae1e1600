/*
 * Drives UpdateActivity under Robolectric against a local HTTP server (Backend) that serves the
 * package file, checking the update dialog, a whole or resumed download, and the install intent
 * started at the end. Each test first puts a version "2" into BUSystem.busiSystem, then starts the
 * activity with updateType "00" and clicks the dialog's buttons by id. The setup mounts external
 * storage with free space, starts the server on a free port, and keeps the served bytes for
 * comparison. It also registers a DownloadService binder so the activity's bind to that service
 * succeeds. Results arrive asynchronously, so tests poll with Waits.until and then idle the main
 * looper before reading the UI.
 */
package com.sybeza.mobileappshell.update;

import com.sybeza.mobileappshell.Waits;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.model.BUVersion;
import com.sybeza.mobileappshell.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import scan.idcard.reg.PreferencesBCR;
import standin.Backend;

/** The update: its dialog, the package download with resume, and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * One name serves two roles: the file under the data folder's pkg/ and the version's package
	 * name. The download therefore requests baseUrl()/pkg/ plus this name.
	 */
	static final String PKG = "mobileappshell-2.apk";
	Backend backend;
	UpdateActivity update;
	/**
	 * The exact bytes Backend sends for the package; every downloaded file must equal them byte
	 * for byte.
	 */
	byte[] served;

	@Before
	public void serve() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the storage root with 100000 blocks, 50000 free and 50000 available, so StatFs
		// on it reports room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Port 0 lets the system pick a free port; baseUrl() then carries the chosen one.
		backend = new Backend(0, Backend.DATA);
		served = Files.readAllBytes(new File(Backend.DATA, "pkg/" + PKG).toPath());
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// A bind to DownloadService's component now gets this created service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
	}

	@After
	public void close() throws Exception {
		backend.close();
	}

	/**
	 * The forced flag goes to setIsNeedUpdate. Forced versions show no row with a later button;
	 * optional ones show btn_later.
	 */
	private void version(boolean forced, String log) {
		BUVersion v = new BUVersion();
		v.setStrVersionCode("2");
		v.setStrPkgName(PKG);
		// Points the download at this server, so every package request appears in
		// backend.requests.
		v.setStrPkgPath(backend.baseUrl() + "/pkg/");
		v.setIsNeedUpdate(forced);
		BUSystem.busiSystem.setVersion(v);
	}

	/**
	 * Always reads the most recent dialog, so after a second start() it sees the new activity's
	 * dialog.
	 */
	private View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void waitFor(BooleanSupplier done) {
		Waits.until(Duration.ofMillis(200), done);
	}

	/**
	 * Clicks OK, polls until the activity starts another activity, then idles the main looper. The
	 * idle lets posted UI updates, such as the percentage text, land before the caller checks
	 * them.
	 */
	private Intent downloadAndInstall() {
		dialogView(R.id.btn_ok).performClick();
		// A one-slot array, because the lambda cannot assign a local variable.
		Intent[] install = {null};
		waitFor(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		return install[0];
	}

	private UpdateActivity start() {
		// setup() runs create, start and resume, so the dialog is up when this returns.
		update = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("updateType", "00")).setup().get();
		return update;
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		version(true, null);
		start();
		assertEquals("发现新版本", ((TextView) dialogView(R.id.tv_title)).getText().toString());
		assertEquals("请您升级集客展业客户端!", ((TextView) dialogView(R.id.tv_content)).getText().toString());
		assertEquals("立即更新", ((TextView) dialogView(R.id.btn_ok)).getText().toString());
		assertEquals(View.GONE, dialogView(R.id.lin_dialog_update_control).getVisibility());
		assertEquals(View.VISIBLE, dialogView(R.id.close_imageview).getVisibility());

		Intent install = downloadAndInstall();
		// The install intent's data path is where the package was saved.
		File apk = new File(install.getData().getPath());
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals("100%", ((TextView) dialogView(R.id.title_percent)).getText().toString());
		assertTrue(BUSyscache.isDownloadSuccess(update));
		assertEquals("2", BUSyscache.getLastVersion(update));
		// Exactly one request: the whole package came in a single GET.
		assertEquals(1, backend.requests.size());

		// A second start with the stored state from the first download (success, version "2").
		start();
		dialogView(R.id.btn_ok).performClick();
		// Advances the main looper by 3 seconds so posted and delayed work runs without any
		// network wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("a package already downloaded installs at once", apk.getPath(), shadowOf(update).getNextStartedActivity().getData().getPath());
		// Still one request, which proves the existing file was installed, not fetched again.
		assertEquals(1, backend.requests.size());
	}

	@Test
	public void optionalUpdateCanWaitOrResume() throws Exception {
		version(false, null);
		start();
		assertEquals("稍后提醒", ((TextView) dialogView(R.id.btn_later)).getText().toString());
		// Later records the warning type and the version in preferences and finishes the activity.
		dialogView(R.id.btn_later).performClick();
		assertEquals("LATER", PreferencesBCR.getWarninType(update));
		assertEquals("2", PreferencesBCR.getCurrentUpdateVersion(update));
		assertTrue(update.isFinishing());

		File apk = new File(Environment.getExternalStorageDirectory(), "IdCardNew/download/" + PKG);
		apk.getParentFile().mkdirs();
		// Writes the first 25000 of the served bytes where the download is kept, as if an earlier
		// download had stopped there.
		try (RandomAccessFile part = new RandomAccessFile(apk, "rw")) {
			part.write(served, 0, 25000);
		}
		// Stores 25000, false and "2", so the next start treats the package as partly downloaded.
		BUSyscache.updateSharedPreferance(RuntimeEnvironment.getApplication(), 25000, false, "2");
		start();
		assertEquals("立即升级", ((TextView) dialogView(R.id.btn_cancel)).getText().toString());
		// With a partial package, the dialog's cancel button carries the upgrade label and starts
		// the resume.
		dialogView(R.id.btn_cancel).performClick();
		Intent[] install = {null};
		waitFor(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
		// Backend logs a Range header as " Range:" plus its value. The first request must ask for
		// bytes=25000-, and the file must then be 25000 kept bytes plus the rest appended.
		assertTrue(backend.requests.get(0), backend.requests.get(0).endsWith("Range:bytes=25000-"));
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aResumeFromAServerThatIgnoresTheRangeWritesTheWholeFile() throws Exception {
		// The server now answers 200 with the whole body even to a Range request. Each download
		// method must then write the file from the start. Appending after the 25000 bytes already
		// present would give 25000 bytes more than served.
		backend.ignoreRange = true;
		File apk = new File(Environment.getExternalStorageDirectory(), "IdCardNew/download/" + PKG);
		apk.getParentFile().mkdirs();
		for (int way = 0; way < 2; way++) {
			try (RandomAccessFile part = new RandomAccessFile(apk, "rw")) {
				// Truncating first makes the second pass start from the same 25000-byte part, not
				// from the complete file the first pass left.
				part.setLength(0);
				part.write(served, 0, 25000);
			}
			if (way == 0) HttpUtils.downLoadAPK(backend.baseUrl() + "/pkg/" + PKG, apk.getPath(), 25000, null);
			else HttpUtils.downLoadAPKWithBreakPoint(backend.baseUrl() + "/pkg/" + PKG, apk.getPath(), 25000, null);
			assertArrayEquals("way " + way, served, Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aFailedDownloadShowsTheError() {
		version(true, null);
		// Only the first request fails with 500; the test expects an error alert rather than an
		// install.
		backend.failNext = true;
		start();
		dialogView(R.id.btn_ok).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("服务端响应错误, 升级失败！", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the alert's button run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isFinishing());
	}
}
