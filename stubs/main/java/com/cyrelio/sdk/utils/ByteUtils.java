package com.cyrelio.sdk.utils;

/** Stand-in for the KAER reader SDK's byte helper (vendor code): bytes as spaced hex. */
public class ByteUtils {
	public static String formatData(byte[] data) {
		return formatData(data, data == null ? 0 : data.length);
	}

	/** At most max bytes of data, as hex separated by spaces. */
	public static String formatData(byte[] data, int max) {
		if (data == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.min(max, data.length); i++) sb.append(String.format("%02X ", data[i] & 0xFF));
		return sb.toString().trim();
	}
}
