package com.renletro.util;

/** Stand-in for the SR reader SDK's hex helper (vendor code, not to be had here). */
public class HexUtils {
	/** The bytes that hex text stands for. */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** length bytes from offset in upper-case hex; mode is the SDK's, and its callers pass 0. */
	public static String bytesToHex(byte[] bytes, int mode, int offset, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}
}
