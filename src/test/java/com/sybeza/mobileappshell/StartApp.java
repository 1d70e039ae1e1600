/*
 * Finds the launcher activity through the package manager and opens it while Backend listens on
 * 18080. It then follows the intent that btn_jump starts into MainActivityNew and pumps the main
 * looper while the shell talks to the backend. show renders each window to a PNG and prints its
 * visible texts.
 */
package com.sybeza.mobileappshell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the phone's part under Robolectric. It starts the backend stand-in on
 * 127.0.0.1:18080 (web_url's address), creates App, launches the launcher activity that the
 * manifest names, presses its 进入, and shows the web shell that opens. For each screen it saves a
 * screenshot under target/screens/ and prints the screen's texts. Not a test: the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<?> cls;
		try {
			// If the launcher class can't be loaded by name, the run prints a line and returns
			// instead of failing.
			cls = Class.forName(launcher.activityInfo.name);
		} catch (ClassNotFoundException e) {
			System.out.println("launcher " + launcher.activityInfo.name + " is not in the build yet");
			return;
		}
		// try-with-resources closes the Backend after the shell's screen is saved, even if a step
		// throws.
		try (Backend backend = new Backend(18080, Backend.DATA)) {
			Activity welcome = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
			show(welcome);
			welcome.findViewById(R.id.btn_jump).performClick();
			Intent jump = shadowOf(welcome).getNextStartedActivity();
			// The started intent is passed on unchanged, so the shell gets whatever URL extra the
			// button put in it.
			Activity shell = Robolectric.buildActivity(MainActivityNew.class, jump).setup().get();
			// This waits up to 15 s for 9 backend requests, each round advancing the looper 200 ms
			// and sleeping 20 ms of real time. A final 2 s then lets the screen settle.
			long end = System.currentTimeMillis() + 15000;
			while (backend.requests.size() < 9 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("backend served: " + backend.requests);
			show(shell);
		}
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// An exact 720×1280 measure and layout gives the views a size to draw at; the ARGB_8888
		// bitmap takes 720 × 1280 × 4 = 3,686,400 bytes.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The file is named after the activity's simple class name, so a second run overwrites the
		// same PNG.
		File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screen " + activity.getClass().getName() + " -> " + out);
		printTexts(root);
	}

	private static void printTexts(View v) {
		// Only shown views with nonempty text are printed, depth first in child order.
		if (v instanceof TextView && v.isShown()) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) System.out.println("  " + t);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
