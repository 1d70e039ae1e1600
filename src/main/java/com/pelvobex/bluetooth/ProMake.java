/*
 * Wraps a PDU into a service frame for sending, and checks and unwraps a received frame,
 * recomputing the CRC over the same span.
 */
package com.pelvobex.bluetooth;

/**
 * The reader link's service frame: STX, 16-bit little-endian length L, a three-byte header (0x00
 * and the command code), the PDU, the CRC of bytes 1..L (CalcCrc, low byte first) and ETX. L
 * counts the length bytes, the header and the PDU, so a frame is L + 4 bytes, as
 * BluetoothClient.recvMispos reads it.
 */
public class ProMake {

	/** @return the frame's length in out */
	public static int servicePacketMake(byte b0, byte cmdHi, byte cmdLo, byte[] pdu, int pduLen, byte[] out) {
		// Example: a 2-byte PDU gives L = 7, the CRC at bytes 8 and 9, ETX at 10 and an 11-byte
		// frame, so out must hold pduLen + 9 bytes.
		int len = 5 + pduLen;
		out[0] = Def.STX_MISPOS;
		out[1] = (byte) len;
		out[2] = (byte) (len >> 8);
		out[3] = b0;
		out[4] = cmdHi;
		out[5] = cmdLo;
		System.arraycopy(pdu, 0, out, 6, pduLen);
		char crc = CalcCrc.CalcCrcValue(out, 1, 0, len);
		out[len + 1] = (byte) crc;
		out[len + 2] = (byte) (crc >> 8);
		out[len + 3] = Def.ETX_MISPOS;
		return len + 4;
	}

	/** @return 0 with the PDU in pduOut, else a Def.PROTOCOL_ERR_* code */
	public static int servicePacketGet(byte[] in, int inLen, byte[] pduOut, int[] pduLenOut) {
		// Nine bytes is the smallest frame, one with an empty PDU (L = 5).
		if (inLen < 9 || in[0] != Def.STX_MISPOS) return Def.PROTOCOL_ERR_HEADER;
		if (in[inLen - 1] != Def.ETX_MISPOS) return Def.PROTOCOL_ERR_ENDER;
		int len = (in[1] & 0xFF) | ((in[2] & 0xFF) << 8);
		// The declared length must match the bytes received exactly; extra or missing bytes fail
		// here, before the CRC is checked.
		if (len + 4 != inLen) return Def.PROTOCOL_ERR_LENGTH;
		char crc = CalcCrc.CalcCrcValue(in, 1, 0, len);
		if (in[len + 1] != (byte) crc || in[len + 2] != (byte) (crc >> 8)) return Def.PROTOCOL_ERR_CRC;
		pduLenOut[0] = len - 5;
		System.arraycopy(in, 6, pduOut, 0, len - 5);
		return Def.PROTOCOL_ERR_NONE;
	}
}
