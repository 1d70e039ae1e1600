/*
 * True for null and for the empty string, but false for blanks.
 */
package com.pelvobex.tools.util;

/** String checks of the device classes. */
public class StringUtil {
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}
}
