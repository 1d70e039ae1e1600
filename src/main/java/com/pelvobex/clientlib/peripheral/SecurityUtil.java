/*
 * Hashes the bytes with MD5 and writes each of the 16 digest bytes as two hex digits, which gives
 * 32 characters.
 */
package com.pelvobex.clientlib.peripheral;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lowercase hex, used for cache file names. */
public class SecurityUtil {

	public static String MD5Encrypt(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// b & 0xff maps a negative byte to 0..255, so -1 prints as ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
