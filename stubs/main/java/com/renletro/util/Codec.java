package com.renletro.util;

import android.util.Base64;

/** Stand-in for the SR reader SDK's key and signature coding (vendor code): Base64. */
public class Codec {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
