package com.pelvobex.clientlib.peripheral;

/** String checks for what readers return. */
public class StringUtil {

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}
}
