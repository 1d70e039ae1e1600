/*
 * Small string checks. isEmptyOrNull gives the same answer as StrUtils.isNull.
 */
package com.pelvobex.clientlib.peripheral;

/** String checks for what readers return. */
public class StringUtil {

	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	/** Without the padding readers leave: blanks and NULs at both ends; null stays null. */
	public static String trim(String s) {
		if (s == null) return null;
		// Strips every char up to a space (NUL and control chars included) and the ideographic
		// space U+3000. NUL, blank, A, B, ideographic space gives AB; an all-blank string gives an
		// empty one.
		int start = 0, end = s.length();
		while (start < end && (s.charAt(start) <= ' ' || s.charAt(start) == '\u3000')) start++;
		while (end > start && (s.charAt(end - 1) <= ' ' || s.charAt(end - 1) == '\u3000')) end--;
		return s.substring(start, end);
	}
}
