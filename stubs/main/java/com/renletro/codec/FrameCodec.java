package com.renletro.codec;

/** Stand-in for the SR reader SDK's frame field decoder (vendor code, not to be had here). */
public class FrameCodec {
	/** The unsigned number in length bytes at offset: low byte first when littleEndian. */
	public static int toInt(boolean littleEndian, int offset, int length, byte[] bytes) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			int b = bytes[offset + (littleEndian ? length - 1 - i : i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}
}
