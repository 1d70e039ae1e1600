package com.sybeza.mobileappshell.util;

/** String checks of the page commands. */
public class StringUtil2 {
	public static boolean isNotEmpty(String s) {
		return StringUtil.isNotEmpty(s);
	}
}
