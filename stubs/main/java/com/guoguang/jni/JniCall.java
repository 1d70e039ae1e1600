package com.guoguang.jni;

/**
 * Stand-in for the vendor's native WLT photo decoder (no package decodes WLT). It writes a BMP of
 * the card photo's size (102 x 126, 24 bits) whose grey levels come from the WLT bytes, so each
 * photo gives its own picture.
 */
public class JniCall {
	public static final int WIDTH = 102, HEIGHT = 126;

	/** @return 1 with the BMP in bmp, -1 when there is no photo data */
	public static int Huaxu_Wlt2Bmp(byte[] wlt, byte[] bmp, int unused) {
		if (wlt == null || wlt.length == 0) return -1;
		int row = (WIDTH * 3 + 3) & ~3;
		int size = 54 + row * HEIGHT;
		if (bmp.length < size) return -1;
		bmp[0] = 'B';
		bmp[1] = 'M';
		le32(bmp, 2, size);
		le32(bmp, 10, 54);
		le32(bmp, 14, 40);
		le32(bmp, 18, WIDTH);
		le32(bmp, 22, HEIGHT);
		bmp[26] = 1;
		bmp[28] = 24;
		le32(bmp, 34, row * HEIGHT);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				byte grey = wlt[(y * WIDTH + x) % wlt.length];
				int p = 54 + y * row + x * 3;
				bmp[p] = bmp[p + 1] = bmp[p + 2] = grey;
			}
		}
		return 1;
	}

	private static void le32(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
	}
}
