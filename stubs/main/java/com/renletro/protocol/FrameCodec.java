package com.renletro.protocol;

/** Stand-in for the SR reader SDK's frame field encoder (vendor code, not to be had here). */
public class FrameCodec {
	/** The length in two bytes: low byte first when littleEndian, else high byte first. */
	public static byte[] encodeLength(int length, boolean littleEndian) {
		byte high = (byte) (length >> 8), low = (byte) length;
		return littleEndian ? new byte[] {low, high} : new byte[] {high, low};
	}

	/** A result code in one byte. */
	public static byte[] encodeCode(int code) {
		return new byte[] {(byte) code};
	}
}
