/*
 * Only null and length zero count as empty; a string of spaces is not empty.
 */
package com.sybeza.mobileappshell.util;

/** Null-safe string checks of the web shell. */
public class StringUtil {
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmptyOrNull(s);
	}
}
