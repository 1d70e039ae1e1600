/*
 * Every overload ends in the Context version, which uses the app's context unless one is given.
 * The int form resolves its string resource first.
 */
package com.pelvobex.clientlib.peripheral;

import android.content.Context;
import android.widget.Toast;

import com.sybeza.mobileappshell.App;

/** A short toast on the app's context. */
public class ToastHelper {

	public static void toast(String text) {
		toast(App.getApp(), text);
	}

	public static void toast(int resId) {
		toast(App.getApp().getString(resId));
	}

	public static void toast(Context context, String text) {
		// Toast.makeText must be called on a thread with a Looper.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
