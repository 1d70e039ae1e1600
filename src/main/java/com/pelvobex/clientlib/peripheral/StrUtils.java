/*
 * Treats null and empty the same; a string of blanks counts as not null.
 */
package com.pelvobex.clientlib.peripheral;

/** Null-safe string checks. */
public class StrUtils {

	public static String getNotNullStrValue(Object value) {
		// 12 gives "12"; null gives an empty string.
		return value == null ? "" : String.valueOf(value);
	}

	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
