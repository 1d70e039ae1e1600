package com.renletro.util;

/** Stand-in for the SR reader SDK's string helper (vendor code, not to be had here). */
public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
