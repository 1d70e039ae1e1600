package com.pelvobex.bluetooth;

import android.content.Context;
import android.util.Log;

/**
 * 通用功能函数
 * 
 */
public final class Commen {

	/**
	 * 把16进制字符串转化为字节数组
	 * 
	 * 
	 * @param hexstr
	 *            要转化的字符串
	 * @return 字节数组，长度为奇数时返回null
	 */
	public static byte[] hexstr2byte(String hexstr) {
		byte[] b;
		// Odd length gives null. An empty string gives an empty array. A non-hex pair throws
		// NumberFormatException, and "ff" is stored as (byte)-1.
		if (hexstr.length() % 2 != 0)
			return null;
		b = new byte[hexstr.length() / 2];
		for (int i = 0; i < b.length; i++) {
			String tmp = hexstr.substring(i * 2, i * 2 + 2);
			b[i] = (byte) Integer.parseInt(tmp, 16);
		}
		return b;
	}

	/**
	 * 把16进制字符串转化整数
	 * 
	 * @param hexstr
	 * @return 转换后的整数，失败返回-1
	 */
	public static int hexstr2int(String hexstr) {
		int value = -1;
		byte[] bb;
		// Bytes are joined low byte first, so "0001" gives 256. A null from an odd-length string
		// leaves -1.
		if ((bb = hexstr2byte(hexstr)) != null)
			value = bytes2int(bb);
		bb = null;
		return value;
	}

	/**
	 * 把字节数组转化为16进制字符串并打印在控制台,,目前为定长度打印
	 * 
	 * @param bt
	 *            要处理的字节数组
	 * @param len
	 *            字节长度
	 * @return <0 失败 =0 成功
	 */
	public static int printhax(byte[] bt, int len, String strinfo, char power) {

		// len must not exceed bt.length. Each byte becomes two lowercase hex digits and a space.
		if (bt == null)
			return -1;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			String tmp = Integer.toHexString(bt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			sb.append(tmp);
			sb.append(" ");
		}

		// Only 'i' logs at info level; every other value logs as an error.
		if (power == 'i') {
			Log.i(strinfo, sb.toString());
		} else {
			Log.e(strinfo, sb.toString());

		}
		return 0;
	}

	/**
	 * 把字节数组转化为指定字符串输出
	 * 
	 * @param bt
	 *            要处理的字节数组
	 * @param len
	 *            字节长度
	 * @return 以空格分隔的16进制字符串，bt为null时返回null
	 */
	public static String mishax(byte[] bt, int len) {
		String sb = null;
		// Same format as printhax, trailing space included, returned instead of logged.
		if (bt == null)
			return null;
		StringBuffer stmp = new StringBuffer();
		for (int i = 0; i < len; i++) {
			String tmp = Integer.toHexString(bt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			stmp.append(tmp);
			stmp.append(" ");
		}
		sb = stmp.toString();
		return sb;
	}

	/**
	 * 把字节数组的前两位数据交换
	 * 
	 * @param bt
	 *            要处理的字节数组
	 * @return 交换后的数组，bt为null时返回null
	 */
	public static byte[] haxchange(byte[] bt) {
		// Swaps in place and returns the same array, which needs at least two bytes.
		if (bt == null) {
			return null;
		}
		byte tmp = bt[1];
		bt[1] = bt[0];
		bt[0] = tmp;
		return bt;
	}

	/**
	 * 把字节数组转化为指定字符串输出
	 * 
	 * @param bt
	 *            要处理的字节数组
	 * @param str
	 *            分隔符号
	 * @return 16进制字符串，bt为null时返回null
	 */
	public static String sprinthax(byte[] bt, String str) {
		String sb = null;
		if (bt == null)
			return null;
		int len = bt.length;
		StringBuffer stmp = new StringBuffer();
		// The separator follows every byte, the last one too.
		for (int i = 0; i < len; i++) {
			String tmp = Integer.toHexString(bt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			stmp.append(tmp);
			stmp.append(str);
		}
		sb = stmp.toString();
		return sb;

	}

	/**
	 * 把字节数组转化为指定字符串输出,,从指定位置开始输出指定长度
	 * 
	 * @param bt
	 * @param index
	 * @param len
	 * @return
	 */
	public static String hax2str(byte[] bt, int index, int len) {
		String sb = null;
		// Null when fewer than len bytes remain after index. No separator between bytes.
		if (bt == null || (bt.length - index) < len)
			return null;
		StringBuffer stmp = new StringBuffer();
		for (int i = index; i < (index + len); i++) {
			String tmp = Integer.toHexString(bt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			stmp.append(tmp);

		}
		sb = stmp.toString();
		return sb;
	}

	/**
	 * 把字节数组所有转化为指定字符串输出
	 * 
	 * @param bt
	 * @return
	 */
	public static String hax2str(byte[] bt) {
		String sb = null;
		if (bt == null)
			return null;
		int len = bt.length;
		StringBuffer stmp = new StringBuffer();
		for (int i = 0; i < len; i++) {
			String tmp = Integer.toHexString(bt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			stmp.append(tmp);

		}
		sb = stmp.toString();
		return sb;
	}

	/**
	 * 把字节数组转化为指定字符串输出,从指定位置转化为指定字符串输出
	 * 
	 * @param bt
	 * @param index
	 * @param len
	 * @return
	 */
	public static String makeworld(byte[] bt, int index, int len) {
		String sb = null;
		// Only len 2 is accepted and bt must not be null. The two bytes are swapped before
		// printing, so {0x34, 0x12} gives "1234".
		if (len != 2 || (bt.length - index) < len)
			return null;
		byte bbt[] = new byte[len];
		StringBuffer stmp = new StringBuffer();
		bbt[0] = bt[index + 1];
		bbt[1] = bt[index];
		for (int i = 0; i < len; i++) {
			String tmp = Integer.toHexString(bbt[i] & 0xFF);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			stmp.append(tmp);

		}
		sb = stmp.toString();
		bbt = null;
		return sb;
	}

	/**
	 * 整数转化为字节数组
	 * 
	 * @param num
	 *            要转化的整数
	 * @return 转化后的字节数组
	 */
	public static byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// The shift works out to i * 8, so b[0] is the lowest byte: 0x12345678 gives {0x78,
			// 0x56, 0x34, 0x12}.
			b[i] = (byte) (num >>> (24 - (3 - i) * 8));
		}
		return b;
	}

	/**
	 * 短整数转化为字节数组
	 * 
	 * @param num
	 *            要转化的短整数
	 * @return 转化后的字节数组
	 */
	public static byte[] short2bytes(short num) {
		byte[] ba = new byte[2];
		// Low byte first, matching int2bytes.
		ba[0] = (byte) (num & 0xFF);
		ba[1] = (byte) ((num >> 8) & 0xFF);
		return ba;
	}

	/**
	 * 把字节数组转化成整数
	 * 
	 * @param b
	 *            要转换成整数的字节数组
	 * @param len
	 *            字节长度
	 * @return 转换后的整数
	 */
	public static int bytes2int(byte[] b, int len) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		// b[len-1] ends up most significant. Past four bytes, only b[0..3] survive in the result.
		for (int i = len - 1; i >= 0; i--) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * 把字节数组转化成整数
	 * 
	 * @param b
	 *            要转换成整数的字节数组
	 * @return 转换后的整数
	 */
	public static int bytes2int(byte[] b) {
		return bytes2int(b, b.length);
	}

	/**
	 * 把字节数组转化成整数
	 * 
	 * @param b
	 *            要转换成整数的字节数组
	 * @param len
	 *            字节长度
	 * @return 转换后的整数
	 */
	public static int bytes2int2(byte[] b, int len) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		// Big-endian: b[0] is most significant, and only the last four bytes survive.
		for (int i = 0; i < len; i++) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * 把字节数组转化成整数
	 * 
	 * @param b
	 *            要转换成整数的字节数组
	 * @return 转换后的整数
	 */
	public static int bytes2int2(byte[] b) {
		return bytes2int2(b, b.length);
	}

	/**
	 * 把BCD字符串转化成字符串
	 * 
	 * 
	 * @param bcd
	 *            需要转换的BCD串
	 * @param cut
	 *            true 去掉第一个字符
	 */
	public static String bcd2str(byte[] bcd, boolean cut) {
		StringBuffer temp = new StringBuffer(bcd.length * 2);

		for (int i = 0; i < bcd.length; i++) {
			// Low nibble is emitted before the high one, so {0x21} gives "12". With cut the first
			// digit, a padding digit for odd counts, is dropped.
			temp.append(Integer.toHexString(bcd[i] & 0x0f));
			temp.append(Integer.toHexString((bcd[i] & 0xf0) >>> 4));
		}
		String tempstr = temp.toString();
		if (cut)
			tempstr = tempstr.substring(1);
		return tempstr;
	}

	/**
	 * 把ASCⅡ字符串转化成BCD字符串
	 * 
	 * 
	 * @param str
	 *            需要转换的串
	 * @return 转换后的BCD串
	 */
	public static byte[] str2bcd(byte[] str) {
		int len = str.length;
		int bcd_len;

		if (len % 2 == 0) /* 如果是偶数个字节 */
			bcd_len = len / 2;
		else
			bcd_len = len / 2 + 1;

		byte[] temp = new byte[bcd_len];

		// Each even-position character goes to the low nibble, so "123" gives {0x21, 0x03}.
		for (int i = 0; i < bcd_len; i++) {
			int low_ch, high_ch;

			if ((i * 2 + 1) == len)
				low_ch = 0x00;
			else
				low_ch = ((str[i * 2 + 1] - '0') << 4);

			high_ch = (str[i * 2] - '0');

			temp[i] = (byte) (high_ch | low_ch);
		}
		return temp;
	}

	/**
	 * Like str2bcd, but each pair's first character goes to the high nibble: "1234" gives {0x12,
	 * 0x34}, and an odd last character fills the high nibble of the last byte.
	 */
	public static byte[] str2bcdhfirst(byte[] str) {
		byte[] temp = new byte[(str.length + 1) / 2];
		for (int i = 0; i < str.length; i++) {
			int digit = Character.digit(str[i], 16) & 0x0F;
			temp[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
		}
		return temp;
	}

	/**
	 * 把ASCⅡ字符串转化成BCD字符串，奇数长度时最后一个字节以0x30补齐
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] misstr2bcd(byte[] str) {
		int len = str.length;
		int bcd_len;

		if (len % 2 == 0) /* 如果是偶数个字节 */
			bcd_len = len / 2;
		else
			bcd_len = len / 2 + 1;

		byte[] temp = new byte[bcd_len];

		for (int i = 0; i < bcd_len; i++) {
			int low_ch, high_ch;

			// For odd length, 0x30 is ORed with the last digit, so "123" ends in 0x33.
			if ((i * 2 + 1) == len)
				low_ch = 0x30;
			else
				low_ch = ((str[i * 2 + 1] - '0') << 4);

			high_ch = (str[i * 2] - '0');

			temp[i] = (byte) (high_ch | low_ch);
		}
		return temp;
	}

	/**
	 * 查找字符串的结尾
	 * 
	 * @param str
	 * @return
	 */
	public static int endofstr(byte[] str) {
		int len = 0;
		// Returns the index of the first zero byte, the full length if there is none, and 0 for
		// null.
		if (str != null) {
			int totallen = str.length;
			for (len = 0; len < totallen; len++) {
				if (str[len] == 0) {
					break;
				}
			}
		}
		return len;

	}

	public static String byteToGBKStr(byte[] bt) {
		String mBttoStr = "";
		// Any failure, including a null array, is caught and yields "".
		try {
			mBttoStr = new String(bt, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBttoStr;
	}

	public static void main(String[] args) {
		byte[] bs = { 0x01, 0x78 };
	}

	// 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to nearest. At density 2.0, 10 dp gives 20 px.
		return (int) (dpValue * scale + 0.5f);
	}

	// 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int printHex(byte[] recvBuf, short recvLen) {
		StringBuffer strBuffer = new StringBuffer();
		// A length of 0 or less means the whole array. -1 comes back only when that is still
		// empty.
		short datalen = (short) (recvLen <= 0 ? recvBuf.length : recvLen);
		if (datalen <= 0) {
			return -1;
		}

		for (int i = 0; i < datalen; i++) {
			strBuffer.append(String.format("%02x", recvBuf[i]));
			strBuffer.append(" ");
		}

		return 1;
	}
}
