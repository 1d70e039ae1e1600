package com.renletro.codec;

import com.renletro.util.HexUtils;

/** Stand-in for the SR reader SDK's hex formatter (vendor code): the SDK's hex helper. */
public class HexFormatter {
	public static String format(byte[] bytes, int mode, int offset, int length) {
		return HexUtils.bytesToHex(bytes, mode, offset, length);
	}
}
