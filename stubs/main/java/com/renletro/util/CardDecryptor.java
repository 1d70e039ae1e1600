package com.renletro.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the SR reader SDK's decryption of the server's card data (vendor code; its cipher
 * is not known here): AES in ECB mode with the reader's key. Answers null when the key or the
 * data does not fit.
 */
public class CardDecryptor {
	public byte[] decrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
