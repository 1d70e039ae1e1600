/*
 * Collects a frame's tagged items in insertion order and writes them back out as hex in their wire
 * layout.
 */
package com.pelvobex.SYDReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items of a decode-server frame, by tag ("0102"). On the wire an item is its length
 * (little-endian, counting its 4 header bytes), its tag (low byte first), then its value.
 */
public class PduData {
	public final Map<String, Object> entries = new LinkedHashMap<>();

	public void addItem(String tag, byte[] value) {
		entries.put(tag, value);
	}

	/** The items as hex. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : entries.entrySet()) {
			byte[] v = (byte[]) e.getValue();
			// The length counts the 4 header bytes, so a 1-byte value under tag "0102" gives
			// "05000201" followed by the value's two hex digits.
			int len = v.length + 4;
			sb.append(String.format("%02x%02x", len & 0xFF, (len >> 8) & 0xFF));
			sb.append(e.getKey().substring(2, 4)).append(e.getKey().substring(0, 2));
			for (byte b : v) sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
