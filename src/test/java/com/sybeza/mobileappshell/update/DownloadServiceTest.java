/*
 * Creates DownloadService through Robolectric's ServiceController and calls onBind, addTask,
 * hasTask and onUnbind directly, as a bound client would.
 */
package com.sybeza.mobileappshell.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/** DownloadService: one download per URL, and it stops when idle. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static DownloadTask task(String url) {
		DownloadTask t = new DownloadTask();
		t.setUrl(url);
		// Each task's local file lives in the temp directory, named from the URL's hashCode.
		t.setLocalPath(new File(System.getProperty("java.io.tmpdir"), "dl-" + url.hashCode()).getPath());
		return t;
	}

	@Test
	public void oneDownloadPerUrlAndStopsWhenIdle() {
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class).create();
		DownloadService service = c.get();
		service.onBind(new Intent());
		// addTask returns false for an empty URL and for a URL it already holds, and true for each
		// new URL, even while an earlier one waits.
		assertFalse(service.addTask(task("")));
		assertTrue(service.addTask(task("http://127.0.0.1:1/a.apk")));
		assertTrue(service.hasTask("http://127.0.0.1:1/a.apk"));
		assertFalse("the same URL again", service.addTask(task("http://127.0.0.1:1/a.apk")));
		assertTrue(service.addTask(task("http://127.0.0.1:1/b.apk")));
		assertTrue("a third while the second waits to run", service.addTask(task("http://127.0.0.1:1/c.apk")));

		// A second service that is bound and then unbound with no task stops itself.
		DownloadService idle = Robolectric.buildService(DownloadService.class).create().get();
		idle.onBind(new Intent());
		idle.onUnbind(new Intent());
		assertTrue(shadowOf(idle).isStoppedBySelf());
	}
}
