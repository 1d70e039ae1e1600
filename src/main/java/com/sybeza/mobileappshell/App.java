/*
 * Keeps process-wide state for the screens: onCreate records the instance, starts the business
 * system with VERSION and creates the Bluetooth peripheral, so the static accessors are meaningful
 * only once the Application exists. The reader's MAC and kind go through BUSyscache preferences,
 * while the liveness pictures, the last ID-card picture path and the signature live only in static
 * fields of this process.
 */
package com.sybeza.mobileappshell;

import android.app.Application;
import android.graphics.Bitmap;

import com.pelvobex.clientlib.model.BUBase;
import com.pelvobex.clientlib.model.BUPeripheralIO;
import com.pelvobex.clientlib.model.BUSyscache;
import com.pelvobex.clientlib.model.BUSystem;
import com.pelvobex.clientlib.peripheral.BluetoothPeripheralIO;
import com.pelvobex.clientlib.peripheral.DeviceBluetooth;

/**
 * The application: holds the build's VERSION (index into R.array.web_url) and starts the
 * business system before any screen, as BUSystem.initBusiSystem asks.
 */
public class App extends Application {
	/** Index into R.array.web_url; 0 and 6 show the URL entry screen. */
	public static final int VERSION = 0;

	/** Set to show the loading gif on the next page that asks for it (PageFragment). */
	public static boolean gifFlag;

	/** The last signature drawn (SignActivity). */
	public static Bitmap sign;

	/**
	 * Set in onCreate; before that getApp returns null, and the preference accessors below pass
	 * that null on to BUSyscache.
	 */
	private static App app;
	/**
	 * Starts as three empty strings so the getters return "" rather than null before any liveness
	 * check has run.
	 */
	private static String[] livePics = {"", "", ""};
	private static String lastPicFile = "";
	private static BUPeripheralIO peripheralIO;

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// Application.onCreate runs before any activity is created, which is what lets every
		// screen rely on the business system being initialised.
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
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is dropped here.
		BUSyscache.getPreferences(app).edit().putString(BUBase.BLUETOOTH_MAC, mac).commit();
	}

	/** The kind of reader last connected: 0 integrated, 1 U53, 2 SR, 3 KAER. */
	public static int getLastBluetoothMacKind() {
		// With nothing saved yet, the default 0 reads as the integrated reader.
		return BUSyscache.getPreferences(app).getInt(BUBase.BLUETOOTH_KIND, 0);
	}

	public static void saveLastBluetoothMacKind(int kind) {
		BUSyscache.getPreferences(app).edit().putInt(BUBase.BLUETOOTH_KIND, kind).commit();
	}

	/** Leaving the app: lets go of the integrated reader. */
	public void exit() {
		DeviceBluetooth.getInstance().Mini_release();
	}

	/** The face pictures of the last liveness check, Base64, "" for a missing one. */
	public static void saveLivePics(String face1, String face2, String face3) {
		// Replaces the whole array; a null argument is stored as is, so the matching getter then
		// returns null rather than "".
		livePics = new String[] {face1, face2, face3};
	}

	public static String getLivePic1() {
		return livePics[0];
	}

	public static String getLivePic2() {
		return livePics[1];
	}

	public static String getLivePic3() {
		return livePics[2];
	}

	/** The picture last taken of an ID card. */
	public static void saveLastPicFile(String path) {
		lastPicFile = path;
	}

	public static String getLastPicFile() {
		return lastPicFile;
	}
}
