/*
 * Frames bytes for sending and unframes received bytes: TransferredMeaning wraps the data in flags
 * and escapes any flag or escape byte inside, while ReverseTransferredMeaning drops a leading flag
 * and undoes the escapes. Because the trailing flag survives unframing, a round trip returns the
 * data plus one final 0x7E.
 */
package pelvobex.jni;

import java.io.ByteArrayOutputStream;

/**
 * The decode-server link's framing: a frame starts and ends with 0x7E, and inside it 0x7E and
 * 0x7D are sent as 0x7D 0x5E and 0x7D 0x5D.
 */
public class CommcenterDc {
	public static final int FLAG = 0x7E, ESC = 0x7D;

	public static byte[] TransferredMeaning(byte[] data, int[] outLen) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FLAG);
		for (byte b : data) {
			if ((b & 0xFF) == FLAG || (b & 0xFF) == ESC) {
				out.write(ESC);
				// XOR with 0x20 turns 0x7E into 0x5E and 0x7D into 0x5D; for example {0x01, 0x7E}
				// becomes 7E 01 7D 5E 7E.
				out.write(b ^ 0x20);
			} else {
				out.write(b);
			}
		}
		out.write(FLAG);
		// The caller must pass an array of at least one element; it receives the framed length,
		// the same as the returned array's length.
		outLen[0] = out.size();
		return out.toByteArray();
	}

	/** Undoes the escapes after the opening flag; the closing flag stays as the last byte. */
	public static byte[] ReverseTransferredMeaning(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Frames without an opening flag are unescaped from their first byte.
		int i = frame.length > 0 && (frame[0] & 0xFF) == FLAG ? 1 : 0;
		for (; i < frame.length; i++) {
			// Whatever byte follows 0x7D is XORed; a 0x7D as the very last byte is copied as is.
			if ((frame[i] & 0xFF) == ESC && i + 1 < frame.length) out.write(frame[++i] ^ 0x20);
			else out.write(frame[i]);
		}
		return out.toByteArray();
	}
}
