/*
 * Reads every reply PDU through one shared routine. unpack checks the status byte, then runs a
 * command-specific field reader over a bounds-checked cursor, and turns any overrun, of the PDU or
 * of a caller's output array, into a length error. Callers pass arrays that receive the fields,
 * and fields read before a failure may already be written.
 */
package com.pelvobex.bluetooth;

import slam.ajni.Psam_information_cls;

/**
 * Reply PDUs of the reader link. Each starts with a status byte: 0 is done, anything else is the
 * reader's error code (Def.PROTOCOL_ERR_NO_CARD ...), which is returned as it is. The fields
 * follow as ProPack writes its own: little-endian numbers, variable data after its length. A
 * reply shorter than its fields gives Def.PROTOCOL_ERR_LENGTH.
 */
public class ProUnpack {

	private static final class In {
		final byte[] pdu;
		final int end;
		/**
		 * Starts at 1, past the status byte that unpack has already checked.
		 */
		int pos = 1;

		In(byte[] pdu, int end) {
			this.pdu = pdu;
			this.end = end;
		}

		private void need(int n) {
			// Checks against end, the reply's length rather than the array's, so bytes past pduLen
			// are never read.
			if (pos + n > end) throw new IndexOutOfBoundsException();
		}

		int u8() {
			need(1);
			return pdu[pos++] & 0xFF;
		}

		int u16() {
			// Java evaluates the left u8 first, so the first byte is the low one: 0x10, 0x27 reads
			// as 10000.
			return u8() | (u8() << 8);
		}

		void raw(byte[] out, int n) {
			need(n);
			System.arraycopy(pdu, pos, out, 0, n);
			pos += n;
		}

		int rest(byte[] out) {
			// Takes everything left up to pduLen, which may be nothing: a reply of only the status
			// byte yields 0.
			int n = end - pos;
			raw(out, n);
			return n;
		}

		/** a length byte, then that many bytes */
		int bytes8(byte[] out) {
			int n = u8();
			raw(out, n);
			return n;
		}

		/** a 16-bit length, then that many bytes */
		short bytes16(byte[] out) {
			int n = u16();
			raw(out, n);
			return (short) n;
		}
	}

	private interface Fields {
		void read(In in);
	}

	private static int unpack(byte[] pdu, int pduLen, Fields fields) {
		if (pduLen < 1) return Def.PROTOCOL_ERR_LENGTH;
		// A nonzero status is returned as an unsigned number without reading any field; status
		// byte 0x85 returns 133.
		if (pdu[0] != 0) return pdu[0] & 0xFF;
		try {
			if (fields != null) fields.read(new In(pdu, pduLen));
			return Def.PROTOCOL_ERR_NONE;
		} catch (IndexOutOfBoundsException e) {
			return Def.PROTOCOL_ERR_LENGTH;
		}
	}

	/**
	 * A fixed-width record of 947 bytes after the status byte, so unpack0305 needs a reply of at
	 * least 948 bytes. Each of p's byte arrays must be at least its field's width, or the read
	 * ends as a length error.
	 */
	private static void psamInfo(In in, Psam_information_cls p) {
		p.type = in.u8();
		in.raw(p.FSK_tel, 21);
		in.raw(p.FSK_tel_bak, 21);
		in.raw(p.apn, 31);
		in.raw(p.user, 31);
		in.raw(p.password, 31);
		in.raw(p.SMSC, 21);
		in.raw(p.SMSC_bak, 21);
		in.raw(p.master_ip, 4);
		p.master_sendport = in.u16();
		p.master_recvport = in.u16();
		in.raw(p.master_ip_bak, 4);
		p.master_sendport_bak = in.u16();
		p.master_recvport_bak = in.u16();
		in.raw(p.upgrade_ip, 4);
		p.upgrade_sendport = in.u16();
		p.upgrade_recvport = in.u16();
		in.raw(p.upgrade_ipbak, 4);
		p.upgrade_sendport_bak = in.u16();
		p.upgrade_recvport_bak = in.u16();
		in.raw(p.binding_no, 21);
		in.raw(p.service_id, 16);
		in.raw(p.service_addr, 256);
		in.raw(p.agent_name, 31);
		in.raw(p.service_name, 51);
		in.raw(p.service_tel, 21);
		in.raw(p.user_tel, 21);
		in.raw(p.user_addr, 256);
		in.raw(p.psam_id, 17);
		in.raw(p.date, 8);
		in.raw(p.modify_date, 7);
		in.raw(p.modify_name, 10);
		in.raw(p.modify_txt, 20);
		in.raw(p.version, 2);
	}

	/**
	 * Status-only replies: any bytes after the status byte are ignored.
	 */
	public static int unpack0001(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack0009(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack000A(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack0201(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack0202(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack0301(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack0303(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack030B(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpack030C(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackA001(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackA002(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackA004(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackB001(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackB002(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }
	public static int unpackB003(byte[] pdu, int pduLen) { return unpack(pdu, pduLen, null); }

	public static int unpack0002(byte[] pdu, int pduLen, byte[] ver, int[] verLen) {
		// The version takes every byte after the status, so ver must hold pduLen - 1 bytes.
		return unpack(pdu, pduLen, in -> verLen[0] = in.rest(ver));
	}

	public static int unpack0005(byte[] pdu, int pduLen, byte[] batType, int[] voltage) {
		return unpack(pdu, pduLen, in -> {
			batType[0] = (byte) in.u8();
			// One battery type byte, then the voltage as a 16-bit little-endian number.
			voltage[0] = in.u16();
		});
	}

	public static int unpack0302(byte[] pdu, int pduLen, byte[] atr, int[] atrLen) {
		return unpack(pdu, pduLen, in -> atrLen[0] = in.rest(atr));
	}

	public static int unpack0304(byte[] pdu, int pduLen, byte[] ack, int[] ackLen) {
		return unpack(pdu, pduLen, in -> ackLen[0] = in.rest(ack));
	}

	public static int unpack0305(byte[] pdu, int pduLen, Psam_information_cls info) {
		return unpack(pdu, pduLen, in -> psamInfo(in, info));
	}

	public static int unpack0306(byte[] pdu, int pduLen, byte[] out, int[] outLen) {
		return unpack(pdu, pduLen, in -> outLen[0] = in.rest(out));
	}

	public static int unpack0307(byte[] pdu, int pduLen, byte[] cardNo, byte[] validDate) {
		return unpack(pdu, pduLen, in -> {
			// Card number and valid date each come as a length byte and that many bytes; their
			// lengths are not handed back.
			in.bytes8(cardNo);
			in.bytes8(validDate);
		});
	}

	public static int unpack0308(byte[] pdu, int pduLen, byte[] leftTimes) {
		return unpack(pdu, pduLen, in -> leftTimes[0] = (byte) in.u8());
	}

	public static int unpack0309(byte[] pdu, int pduLen, byte[] leftTimes, Psam_information_cls info) {
		return unpack(pdu, pduLen, in -> {
			leftTimes[0] = (byte) in.u8();
			// The remaining-tries byte comes before the PSAM record, so this reply must be at
			// least 949 bytes.
			psamInfo(in, info);
		});
	}

	public static int unpack030A(byte[] pdu, int pduLen, byte[] checkRes, byte[] imsi1Len, byte[] imsi1, byte[] imsi2Len, byte[] imsi2) {
		return unpack(pdu, pduLen, in -> {
			checkRes[0] = (byte) in.u8();
			imsi1Len[0] = (byte) in.bytes8(imsi1);
			// Each IMSI length is narrowed to one byte, matching the one-byte lengths pack030B
			// writes.
			imsi2Len[0] = (byte) in.bytes8(imsi2);
		});
	}

	public static int unpack030F(byte[] pdu, int pduLen, byte[] iccidLen, byte[] iccid) {
		return unpack(pdu, pduLen, in -> iccidLen[0] = (byte) in.bytes8(iccid));
	}

	public static int unpack0A04(byte[] pdu, int pduLen, short[] dataLen, byte[] data) {
		// Here the data's length takes two bytes, unlike the one-byte lengths of the SIM replies.
		return unpack(pdu, pduLen, in -> dataLen[0] = in.bytes16(data));
	}

	public static int unpackA003(byte[] pdu, int pduLen, short[] total, short[] cur, short[] dataLen, byte[] data) {
		return unpack(pdu, pduLen, in -> {
			total[0] = (short) in.u16();
			cur[0] = (short) in.u16();
			// Two 16-bit counters come before the block, whose length again takes two bytes.
			dataLen[0] = in.bytes16(data);
		});
	}

	public static int unpackA005(byte[] pdu, int pduLen, short[] dataLen, byte[] data) {
		return unpack(pdu, pduLen, in -> dataLen[0] = in.bytes16(data));
	}

	public static int unpackA006(byte[] pdu, int pduLen, short[] dataLen, byte[] data) {
		return unpackA005(pdu, pduLen, dataLen, data);
	}

	public static int unpackB005(byte[] pdu, int pduLen, byte[] fileTotal, byte[] fileType, byte[] fileName, short[] fileNameLen, byte[] version, byte[] versionLen) {
		return unpack(pdu, pduLen, in -> {
			fileTotal[0] = (byte) in.u8();
			fileType[0] = (byte) in.u8();
			fileNameLen[0] = (short) in.bytes8(fileName);
			// The file name and the version each follow a length byte; the counts go back through
			// fileNameLen and versionLen.
			versionLen[0] = (byte) in.bytes8(version);
		});
	}
}
