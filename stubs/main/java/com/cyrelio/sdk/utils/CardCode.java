package com.cyrelio.sdk.utils;

/** Stand-in for the KAER reader SDK's result codes (vendor code): a code's description. */
public class CardCode {
	public static String errorCodeDescription(int code) {
		switch (code) {
			case 0: return "成功";
			case 1: return "读卡成功";
			case 2: return "读卡超时";
			case 3: return "服务器连接失败";
			case 225: return "串口未打开";
			default: return "错误码 " + code;
		}
	}
}
