/*
 * Pairs each failure code with the text SYDBlueReaderHelper posts with it; index 0 is code -1.
 */
package com.pelvobex.SYDReader;

/** The separate reader's failures: ERROR_NUM[i] is code -(i + 1), ERROR_DESC[i] its message. */
public class ConsantHelper {
	public static final int[] ERROR_NUM = {-1, -2, -3, -4, -5, -6};
	public static final String[] ERROR_DESC = {"没有找到阅读器设备。", "读卡失败，请放好身份证", "解码服务器连接失败",
			"解码服务器拒绝", "解码服务器应答有误", "阅读器连接已断开"};
}
