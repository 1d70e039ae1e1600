package com.sybeza.mobileappshell;

import android.app.Application;

import com.pelvobex.clientlib.model.BUSystem;

/**
 * The application: holds the build's VERSION (index into R.array.web_url) and starts the
 * business system before any screen, as BUSystem.initBusiSystem asks.
 */
public class App extends Application {
	/** Index into R.array.web_url; 0 and 6 show the URL entry screen. */
	public static final int VERSION = 0;

	private static App app;

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		BUSystem.initBusiSystem(getApplicationContext(), VERSION);
	}
}
