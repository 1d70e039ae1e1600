/*
 * Keeps a list of strings in most-recent-last order with a size cap.
 */
package com.sybeza.mobileappshell.util;

import java.util.List;

/** A list kept as a bounded most-recent-last order. */
public class ListUtils {
	/**
	 * Moves item to the end of the list; when the list then holds more than max items, the
	 * oldest goes.
	 *
	 * @return the item that went, null when none
	 */
	public static String addToList(List<String> list, String item, int max) {
		list.remove(item);
		list.add(item);
		// With [a, b, c] and max 3, adding b gives [a, c, b] and null; adding d then gives [a, c,
		// b, d] and removes and returns a. Only one item goes per call.
		return list.size() > max ? list.remove(0) : null;
	}
}
