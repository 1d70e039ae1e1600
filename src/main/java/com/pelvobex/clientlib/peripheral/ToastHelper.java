package com.pelvobex.clientlib.peripheral;

import android.widget.Toast;

import com.sybeza.mobileappshell.App;

/** A short toast on the app's context. */
public class ToastHelper {

	public static void toast(String text) {
		Toast.makeText(App.getApp(), text, Toast.LENGTH_SHORT).show();
	}
}
