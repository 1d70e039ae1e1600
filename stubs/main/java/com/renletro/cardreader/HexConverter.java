package com.renletro.cardreader;

import com.renletro.util.HexUtils;

/** Stand-in for the SR reader SDK's hex converter (vendor code): the SDK's hex helper. */
public class HexConverter {
	public static String convert(byte[] bytes) {
		return HexUtils.bytesToHex(bytes, 0, 0, bytes.length);
	}
}
