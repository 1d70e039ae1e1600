package com.sybeza.mobileappshell;

import android.app.Application;

import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUPeripheralIO;
import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.BluetoothPeripheralIO;

/**
 * The application: holds the build's VERSION (index into R.array.web_url) and starts the
 * business system before any screen, as BUSystem.initBusiSystem asks.
 */
public class App extends Application {
	/** Index into R.array.web_url; 0 and 6 show the URL entry screen. */
	public static final int VERSION = 0;

	private static App app;
	private static BUPeripheralIO peripheralIO;

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		BUSystem.initBusiSystem(getApplicationContext(), VERSION);
		peripheralIO = new BluetoothPeripheralIO();
	}

	/** The ID-card reader behind the pages' Bluetooth read. */
	public static BUPeripheralIO getPeripheralIO() {
		return peripheralIO;
	}

	/** The MAC of the reader last connected, "" when none. */
	public static String getLastBluetoothMacAddr() {
		return BUSyscache.getPreferences(app).getString(BUBase.BLUETOOTH_MAC, "");
	}

	public static void saveLastBluetoothMacAddr(String mac) {
		BUSyscache.getPreferences(app).edit().putString(BUBase.BLUETOOTH_MAC, mac).commit();
	}
}
