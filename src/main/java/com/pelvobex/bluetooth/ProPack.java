/*
 * Builds each command's request PDU through a small write cursor that appends fields in order and
 * reports the final length through pduLen[0]. Nothing here checks the size of the caller's pdu
 * array, so it must be large enough.
 */
package com.pelvobex.bluetooth;

/**
 * Request PDUs of the reader link, one per command, fields in the order of the arguments:
 * single bytes as they are, 16- and 32-bit numbers little-endian, keys at their fixed 8 bytes,
 * and variable data after a length (one byte, or two for picture paths and update blocks).
 */
public class ProPack {
	private static final int KEY_LEN = 8;

	/**
	 * A write cursor over the caller's pdu: n is both the next write position and, at done, the
	 * PDU's length.
	 */
	private static final class Out {
		final byte[] pdu;
		int n;

		Out(byte[] pdu) {
			this.pdu = pdu;
		}

		Out u8(int v) {
			pdu[n++] = (byte) v;
			return this;
		}

		/**
		 * Low byte first: 0x1234 is written as 0x34, 0x12.
		 */
		Out u16(int v) {
			return u8(v).u8(v >> 8);
		}

		/**
		 * Two 16-bit halves, low half first, so 0x12345678 is written as 78 56 34 12.
		 */
		Out u32(int v) {
			return u16(v).u16(v >> 16);
		}

		Out raw(byte[] data, int len) {
			System.arraycopy(data, 0, pdu, n, len);
			n += len;
			return this;
		}

		Out key(byte[] key) {
			// Copies exactly 8 bytes; a key array shorter than that makes System.arraycopy throw.
			return raw(key, KEY_LEN);
		}

		Out bytes8(byte[] data) {
			// The length byte keeps only data.length's low 8 bits, so the data must stay under 256
			// bytes for the count to match.
			return u8(data.length).raw(data, data.length);
		}

		void done(int[] pduLen) {
			pduLen[0] = n;
		}
	}

	/**
	 * These commands take no parameters: the PDU is empty and the frame carries only the command
	 * code.
	 */
	public static void pack0001(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack0005(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack0009(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack000A(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack0301(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack030F(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }
	public static void pack0A04(byte[] pdu, int[] pduLen) { pduLen[0] = 0; }

	public static void pack0002(byte verType, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(verType).done(pduLen);
	}

	public static void pack0201(byte ledType, byte ledSw, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(ledType).u8(ledSw).done(pduLen);
	}

	public static void pack0202(byte buzzerSw, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(buzzerSw).done(pduLen);
	}

	public static void pack0302(byte slot, byte volType, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(slot).u8(volType).done(pduLen);
	}

	public static void pack0303(byte slot, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(slot).done(pduLen);
	}

	public static void pack0304(byte slot, byte[] apdu, int apduLen, byte[] pdu, int[] pduLen) {
		// The APDU's length goes in a single byte ahead of the APDU, so this PDU is apduLen + 2
		// bytes.
		new Out(pdu).u8(slot).u8(apduLen).raw(apdu, apduLen).done(pduLen);
	}

	public static void pack0305(byte slot, byte[] masterKey, byte[] appKey, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(slot).key(masterKey).key(appKey).done(pduLen);
	}

	public static void pack0306(byte slot, byte[] masterKey, byte desType, int desLen, byte[] desData, byte[] pdu, int[] pduLen) {
		// Slot, 8-byte master key, DES type, a one-byte length, then the data: 11 + desLen bytes.
		new Out(pdu).u8(slot).key(masterKey).u8(desType).u8(desLen).raw(desData, desLen).done(pduLen);
	}

	public static void pack0307(byte slot, byte[] masterKey, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(slot).key(masterKey).done(pduLen);
	}

	public static void pack0308(byte slot, byte[] masterKey, byte oldLen, byte[] oldPin, byte newLen, byte[] newPin, byte[] pdu, int[] pduLen) {
		// The old PIN and the new PIN each follow their own length byte, after the slot and master
		// key.
		new Out(pdu).u8(slot).key(masterKey).u8(oldLen).raw(oldPin, oldLen).u8(newLen).raw(newPin, newLen).done(pduLen);
	}

	public static void pack0309(byte slot, byte[] masterKey, byte pinLen, byte[] pin, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(slot).key(masterKey).u8(pinLen).raw(pin, pinLen).done(pduLen);
	}

	public static void pack030A(byte simType, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(simType).done(pduLen);
	}

	public static void pack030B(byte[] imsi1, byte[] imsi2, byte[] pdu, int[] pduLen) {
		// Each IMSI goes out as a length byte and its bytes, the first IMSI before the second.
		new Out(pdu).bytes8(imsi1).bytes8(imsi2).done(pduLen);
	}

	public static void pack030C(byte[] smsc, byte[] pdu, int[] pduLen) {
		new Out(pdu).bytes8(smsc).done(pduLen);
	}

	public static void packA001(byte light, byte focus, short hRes, short vRes, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(light).u8(focus).u16(hRes).u16(vRes).done(pduLen);
	}

	public static void packA002(short pathLen, byte[] path, byte[] pdu, int[] pduLen) {
		// The path's length takes two bytes, so paths longer than 255 bytes fit.
		new Out(pdu).u16(pathLen).raw(path, pathLen).done(pduLen);
	}

	public static void packA003(short pathLen, byte[] path, short total, short cur, short maxLen, byte[] pdu, int[] pduLen) {
		// The path is followed by total, cur and maxLen, 16 bits each: 8 + pathLen bytes.
		new Out(pdu).u16(pathLen).raw(path, pathLen).u16(total).u16(cur).u16(maxLen).done(pduLen);
	}

	public static void packA004(byte level, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(level).done(pduLen);
	}

	public static void packA005(short pathLen, byte[] path, byte[] pdu, int[] pduLen) {
		// A005 and A006 write exactly A002's PDU.
		packA002(pathLen, path, pdu, pduLen);
	}

	public static void packA006(short pathLen, byte[] path, byte[] pdu, int[] pduLen) {
		packA002(pathLen, path, pdu, pduLen);
	}

	public static void packB001(byte fileType, byte[] fileName, int totalSize, short blockSize, int fileCrc, byte[] pdu, int[] pduLen) {
		// 12 bytes plus the file name: type, the name with its length byte, 32-bit total size,
		// 16-bit block size and 32-bit file CRC.
		new Out(pdu).u8(fileType).bytes8(fileName).u32(totalSize).u16(blockSize).u32(fileCrc).done(pduLen);
	}

	public static void packB002(byte fileType, short totalBlock, short curBlock, byte[] data, int blockSize, byte[] pdu, int[] pduLen) {
		// Seven header bytes (type, total, current block, 16-bit block size) come before the
		// block's data.
		new Out(pdu).u8(fileType).u16(totalBlock).u16(curBlock).u16(blockSize).raw(data, blockSize).done(pduLen);
	}

	public static void packB003(byte fileType, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(fileType).done(pduLen);
	}

	public static void packB005(byte curFileNo, byte[] pdu, int[] pduLen) {
		new Out(pdu).u8(curFileNo).done(pduLen);
	}
}
