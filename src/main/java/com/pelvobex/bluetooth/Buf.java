/*
 * Two fixed-size static byte ring buffers, one of 4 KiB for data and one of 12 KiB for images.
 * Each one has put, get and clear, and put refuses bytes when the buffer is full. All state is
 * static, so every caller in the process shares the same two queues, and no method takes a lock.
 */
package com.pelvobex.bluetooth;

import android.util.Log;

/**
 * 数据及图片缓存操作.
 */
public class Buf {

	/**
	 * 数据缓冲最大长度.
	 */
	private static final int MAX_WORDBUF_SIZE = 1024 * 4;

	/**
	 * 图片缓冲最大长度.
	 */
	private static final int MAX_IMAGEBUF_SIZE = 1024 * 12;

	private static byte[] wordbuf = new byte[MAX_WORDBUF_SIZE];

	/**
	 * The in and out indices wrap modulo the buffer size; the count tells a full buffer from an
	 * empty one when the indices are equal.
	 */
	private static int wordbuf_inidx;

	private static int wordbuf_outidx;

	private static int wordbuf_cnt;

	private static byte[] imgbuf = new byte[MAX_IMAGEBUF_SIZE];

	private static int imgbuf_inidx;

	private static int imgbuf_outidx;

	private static int imgbuf_cnt;

	/**
	 * Returns false and keeps the existing contents when 4096 bytes are already held.
	 */
	public static boolean wordbuf_putchar(byte tempchar) {
		boolean result = false;
		if (wordbuf_cnt >= MAX_WORDBUF_SIZE) {
			Log.e("", "wordbuf overflow...");
		} else {
			wordbuf[wordbuf_inidx++] = tempchar;
			wordbuf_inidx %= MAX_WORDBUF_SIZE;
			wordbuf_cnt += 1;
			result = true;
		}
		return result;
	}

	public static boolean wordbuf_getchar(byte[] tempchar) {
		boolean result = false;
		if (wordbuf_cnt == 0) {
		} else {
			tempchar[0] = wordbuf[wordbuf_outidx++];
			wordbuf_outidx %= MAX_WORDBUF_SIZE;
			wordbuf_cnt -= 1;
			result = true;
		}
		return result;
	}

	/**
	 * Resets only the indices. The stale bytes stay in the array but can no longer be read.
	 */
	public static void wordbuf_clr() {
		wordbuf_inidx = 0;
		wordbuf_outidx = 0;
		wordbuf_cnt = 0;
	}

	public static boolean imgbuf_putchar(byte tempchar) {
		boolean result = false;
		if (imgbuf_cnt >= MAX_IMAGEBUF_SIZE) {
			Log.e("", "imagebuf overflow...");
		} else {
			imgbuf[imgbuf_inidx++] = tempchar;
			imgbuf_inidx %= MAX_IMAGEBUF_SIZE;
			imgbuf_cnt += 1;
			result = true;
		}
		return result;
	}

	public static boolean imgbuf_getchar(byte[] tempchar) {
		boolean result = false;
		if (imgbuf_cnt == 0) {
		} else {
			tempchar[0] = imgbuf[imgbuf_outidx++];
			imgbuf_outidx %= MAX_IMAGEBUF_SIZE;
			imgbuf_cnt -= 1;
			result = true;
		}
		return result;
	}

	/**
	 * Returns free space, not stored bytes. Example: with 100 bytes queued it returns 12288 - 100
	 * = 12188.
	 */
	public static int imgbuf_available() {
		return MAX_IMAGEBUF_SIZE - imgbuf_cnt;
	}

	public static void imgbuf_clr() {
		imgbuf_inidx = 0;
		imgbuf_outidx = 0;
		imgbuf_cnt = 0;
	}
}
