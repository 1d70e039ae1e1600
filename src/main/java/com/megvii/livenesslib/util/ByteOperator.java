/*
 * Static helpers for copying, shifting, clearing and searching byte arrays, for converting between
 * raw bytes and uppercase hexadecimal ASCII, and for dumping bytes to the log. The copy, shift and
 * clear methods shrink length so that it fits the arrays instead of throwing. The search methods
 * return the array length when nothing is found.
 */
package com.megvii.livenesslib.util;

import android.util.Log;

public class ByteOperator {

    public static final String ByteTag = "byte";

    public static void memMove(byte[] to_buf, byte[] from_buf, int length) {
        memMove(to_buf, 0, from_buf, 0, length);
    }

    /**
     * length is clamped to the destination first and then to the source; for example, with to_buf
     * length 10, to_start 8 and length 5, only 2 bytes are copied.
     */
    public static void memMove(byte[] to_buf, int to_start, byte[] from_buf, int from_start, int length) {
        if (to_buf.length < to_start + length) {
            length = to_buf.length - to_start;
        }
        if (from_buf.length < from_start + length) {
            length = from_buf.length - from_start;
        }
        for (int i = 0; i < length; i++) {
            to_buf[to_start + i] = from_buf[from_start + i];
        }
    }

    /**
     * Shifts bytes left inside one buffer, so bytes from from_start onward move to index 0.
     * Copying forward works because each source byte is read before the loop overwrites it. Bytes
     * past the moved range keep their old values.
     */
    public static void memMoveToLeftHead(byte[] to_buf, int from_start, int length) {
        if (to_buf.length < from_start + length) {
            length = to_buf.length - from_start;
        }
        for (int i = 0; i < length; i++) {
            to_buf[i] = to_buf[from_start + i];
        }
    }

    public static void memClear(byte[] to_buf, int to_start, int length) {
        // A negative start is treated as 0.
        if (to_start < 0) {
            to_start = 0;
        }
        if (to_buf.length < to_start + length) {
            length = to_buf.length - to_start;
        }
        for (int i = 0; i < length; i++) {
            to_buf[to_start + i] = 0;
        }
    }

    public static int memIndex(byte[] list, byte value) {
        // The default is the array length as a "not found" marker; for example, searching [1,2]
        // for 3 returns 2.
        int ret = list.length;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public static int memIndex(byte[] list, int beginpos, byte value) {
        int ret = list.length;
        // A beginpos past the end skips the loop, so the result is list.length.
        if (beginpos > list.length)
            beginpos = list.length;
        for (int i = beginpos; i < list.length; i++) {
            if (list[i] == value) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Writes two uppercase hex digits into PAscii; for example, 0xAF gives high nibble 10 → 'A'
     * and low nibble 15 → 'F'. The masks keep negative bytes correct.
     */
    public static void byteToAscii(byte bsrc, byte[] PAscii) {
        byte tmp;
        tmp = (byte) ((((int) bsrc & 0xF0) >> 4) & 0xFF);
        if (tmp >= 10) {
            tmp = (byte) ((int) tmp + 'A' - 10);
        } else {
            tmp += '0';
        }
        PAscii[0] = tmp;
        tmp = (byte) ((int) bsrc & 0x0F);
        if (tmp >= 10) {
            tmp = (byte) ((int) tmp + 'A' - 10);
        } else {
            tmp += '0';
        }
        PAscii[1] = tmp;
    }

    /**
     * Lowercase also works because of the final mask: 'a' gives 97-65+10=42, and 42&0x0F=10.
     */
    public static byte asciiToByte(byte ch) {
        if (ch >= 'A') {
            ch = (byte) (ch - 'A' + 10);
            ch &= 0x0F;
        } else {
            ch = (byte) (ch - '0');
            ch &= 0x0F;
        }
        return ch;
    }

    /**
     * to_buf must hold 2*length bytes.
     */
    public static int memUncompressToAscii(byte[] to_buf, byte[] from_buf, int length) {
        byte bsrc;
        byte[] PSRC = new byte[2];
        int pos_ch = 0;
        for (int i = 0; i < length; i++) {
            bsrc = from_buf[i];
            byteToAscii(bsrc, PSRC);
            to_buf[pos_ch++] = PSRC[0];
            to_buf[pos_ch++] = PSRC[1];
        }
        return length * 2;
    }

    public static int memCompressFromAscii(byte[] to_buf, byte[] from_buf, int length) {
        if (length > from_buf.length) {
            length = from_buf.length;
        }
        // Each pair of characters becomes one byte, so "3F" gives 0x3F; an odd trailing character
        // is ignored because of length/2.
        for (int i = 0; i < length / 2; i++) {
            to_buf[i] = (byte) ((asciiToByte(from_buf[i * 2]) << 4) & 0xFF);
            to_buf[i] += asciiToByte(from_buf[i * 2 + 1]);
        }
        return length / 2;
    }

    /**
     * Prints lowercase hex bytes separated by spaces, in a single Log.e call; the groups of 8 are
     * all appended to one line.
     */
    public static void memPrintf(byte[] in_buf, int length) {
        StringBuffer strTmp = new StringBuffer();
        int page = 0;
        if (length % 8 == 0) {
            page = length / 8;
        } else {
            page = length / 8 + 1;
        }
        for (int i = 0; i < page; i++) {
            for (int j = 0; j < 8 && (i * 8 + j) < length; j++) {
                strTmp.append(String.format("%1$02x ", in_buf[i * 8 + j]));
            }
        }
        Log.e(ByteTag, strTmp.toString());
    }
}
