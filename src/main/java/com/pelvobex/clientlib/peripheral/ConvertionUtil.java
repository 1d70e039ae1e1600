/*
 * Converts strings to UTF-8 bytes (optionally zero-padded to whole 8-byte blocks), bytes to and
 * from hex text, and strings to and from dates, and turns a past Date into a short Chinese
 * relative-time label. The methods are static and share no state; the hex decoder relies on
 * charToByte, and the relative-time label falls back to DateToString for future or older dates.
 * Encoding and parse failures are printed and yield null rather than being thrown.
 */
package com.pelvobex.clientlib.peripheral;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 类型转换帮助类
 */

@SuppressLint("DefaultLocale")
public final class ConvertionUtil {

    /**
     * 将字符串改成utf-8编码，并补零到8字节的整数倍
     */
    public static byte[] StringToUTF8BytesPadding(String str) {
        byte[] data = null;
        try {
            data = str.getBytes("utf-8");
            // n is how far the length overshoots the last full 8-byte block, e.g. 13 bytes gives n
            // = 5, so the padded length is 13 + 8 - 5 = 16.
            int n = data.length % 8;

            // Lengths already divisible by 8, including an empty string's 0 bytes, are returned
            // unpadded.
            if (n == 0) {

            } else {
                // The new array starts all zero, so the bytes after the copied data are the zero
                // padding.
                byte[] newData = new byte[data.length + 8 - n];
                System.arraycopy(data, 0, newData, 0, data.length);
                data = newData;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将字符串改成utf-8编码
     */
    public static byte[] StringToUTF8Bytes(String str) {
        byte[] data = null;
        try {
            data = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * bytes转换成16进制字符串
     */
    public static String BytesToHexString(byte[] bits, boolean isUpperCase) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bits.length; i++) {
            // Masking turns a negative byte into 0..255, e.g. -13 becomes 243 and prints as "f3"
            // instead of a sign-extended int.
            int v = bits[i] & 0xff;
            String hv = Integer.toHexString(v);
            // Values below 16 yield one hex digit, so a leading 0 keeps two characters per byte,
            // e.g. 10 gives "0a".
            if (hv.length() < 2) {
                s.append(0);
            }
            s.append(hv);
        }
        return isUpperCase ? s.toString().toUpperCase() : s.toString();
    }

    /**
     * 将16进制字符串转换成字节数组
     */
    @SuppressLint("DefaultLocale")
    public static byte[] HexStringToBytes(String str) {
        byte[] d = null;
        // Null or empty input returns null rather than an empty array.
        if (str != null && !str.equals("")) {
            // Uppercasing lets lowercase digits match the uppercase table in charToByte.
            str = str.toUpperCase();
            // An odd final character is ignored, e.g. "ABC" decodes to the single byte 0xAB.
            int length = str.length() / 2;
            char[] hexChars = str.toCharArray();
            d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // The first character is the high nibble: "3F" gives 3 << 4 | 15 = 0x3F.
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
        }
        return d;
    }

    private static byte charToByte(char c) {
        // A hex digit's index in the table equals its value, e.g. 'C' is at index 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 字符串转换为日期
     */
    public static Date StringToDate(String dateString, String formatStr) {
        Date d = null;
        try {
            // A null pattern defaults to full date and time to the second.
            if (formatStr == null) {
                formatStr = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sf = new SimpleDateFormat(formatStr, Locale.CHINA);
            d = sf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 时间转为字符串
     */
    public static String DateToString(Date date, String formatStr) {
        if (formatStr == null) {
            formatStr = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sf = new SimpleDateFormat(formatStr, Locale.CHINA);
        return sf.format(date);
    }


    /**
     * 将日期转化为间隔
     */
    public static String DateIntevalString(Date date) {
        // 当前日期
        Date curDate = new Date();
        // 时间间隔
        long d = curDate.getTime() - date.getTime();
        // A date in the future is shown as a full timestamp instead of a label.
        if (d < 0) {
            return DateToString(date, null);
        } else if (d < 60 * 1000) {
            return "一分钟前";
        } else if (d < 60 * 5 * 1000) {
            return "五分钟前";
        } else if (d < 60 * 10 * 1000) {
            return "十分钟前";
        } else if (d < 60 * 30 * 1000) {
            return "半小时前";
        } else if (d < 60 * 60 * 1000) {
            return "一小时前";
        } else if (d < 60 * 60 * 2 * 1000) {
            return "两小时前";
        } else if (d < 60 * 60 * 3 * 1000) {
            return "三小时前";
        } else if (d < 60 * 60 * 4 * 1000) {
            return "四小时前";
        } else if (d < 60 * 60 * 5 * 1000) {
            return "五小时前";
        } else if (d < 60 * 60 * 6 * 1000) {
            return "六小时前";
        } else if (d < 60 * 60 * 7 * 1000) {
            return "七小时前";
        } else if (d < 60 * 60 * 8 * 1000) {
            return "八小时前";
        } else if (d < 60 * 60 * 9 * 1000) {
            return "九小时前";
        } else if (d < 60 * 60 * 10 * 1000) {
            return "十小时前";
        }
        // 一天以内的
        else if (d < 60 * 60 * 24 * 1000) {
            // Between ten and 24 hours, the label depends only on whether the day of month still
            // matches.
            if ((curDate.getDate() - date.getDate()) == 0) {
                return "半天前";
            } else {
                return "昨天";
            }

        } else if ((curDate.getYear() == date.getYear() && curDate.getMonth() == date
                .getMonth())
                && (curDate.getDate() - date.getDate()) <= 2) {
            // Same year and month with a day-of-month gap of at most 2 gives yesterday for 1 and
            // the day before yesterday otherwise.
            return (curDate.getDate() - date.getDate()) == 1 ? "昨天" : "前天";
        } else {
            // Older dates show the year only when it differs from the current year.
            if (curDate.getYear() != date.getYear()) {
                return DateToString(date, "yyyy-MM-dd");
            } else {
                return DateToString(date, "MM-dd");
            }
        }
    }
}
