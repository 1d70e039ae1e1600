package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the integrated "Mini" Bluetooth reader: it holds an ID card and a SIM that the
 * run gives it and answers the reader link's frames (STX, little-endian length, 00 + command,
 * PDU, CRC-16/XMODEM, ETX) with a reply to the same command whose PDU starts with a status
 * byte. badCrcNext and failNext make the next reply arrive with a wrong CRC or an error status.
 */
public class MiniReader implements StandInDevice {
	public static final int STATUS_OK = 0, STATUS_NO_CARD = 0x31, STATUS_APDU = 0x34, STATUS_BAD_COMMAND = 0x35;

	public volatile IdCard card;
	public volatile Sim sim;
	public volatile boolean badCrcNext;
	public volatile int failNext;

	public MiniReader(IdCard card, Sim sim) {
		this.card = card;
		this.sim = sim;
	}

	@Override
	public void serve(InputStream in, OutputStream out) throws IOException {
		while (true) {
			byte[] frame = readFrame(in);
			if (frame == null) return;
			int len = (frame[1] & 0xFF) | ((frame[2] & 0xFF) << 8);
			int crc = crc16(frame, 1, len);
			if (frame[len + 1] != (byte) crc || frame[len + 2] != (byte) (crc >> 8)) continue;
			int cmd = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
			byte[] pdu = new byte[len - 5];
			System.arraycopy(frame, 6, pdu, 0, pdu.length);
			out.write(reply(cmd, answer(cmd, pdu)));
			out.flush();
		}
	}

	private static byte[] readFrame(InputStream in) throws IOException {
		int b;
		do {
			b = StandInDevice.read(in);
			if (b < 0) return null;
		} while (b != 0x04);
		int lo = StandInDevice.read(in), hi = StandInDevice.read(in);
		if (lo < 0 || hi < 0) return null;
		int len = lo | (hi << 8);
		byte[] frame = new byte[len + 4];
		frame[0] = 0x04;
		frame[1] = (byte) lo;
		frame[2] = (byte) hi;
		for (int i = 3; i < frame.length; i++) {
			int c = StandInDevice.read(in);
			if (c < 0) return null;
			frame[i] = (byte) c;
		}
		return frame;
	}

	private byte[] answer(int cmd, byte[] req) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		int fail = failNext;
		if (fail != 0) {
			failNext = 0;
			pdu.write(fail);
			return pdu.toByteArray();
		}
		Sim s = sim;
		switch (cmd) {
			case 0x0001:
				pdu.write(STATUS_OK);
				break;
			case 0x030F:
				if (s == null) {
					pdu.write(STATUS_NO_CARD);
				} else {
					pdu.write(STATUS_OK);
					lengthPrefixed(pdu, s.iccid.getBytes());
				}
				break;
			case 0x030A:
				if (s == null) {
					pdu.write(STATUS_NO_CARD);
				} else {
					pdu.write(STATUS_OK);
					pdu.write(s.blank ? 1 : 0);
					lengthPrefixed(pdu, s.imsi.getBytes());
					lengthPrefixed(pdu, s.imsi.getBytes());
				}
				break;
			case 0x030B:
			case 0x030C:
				if (s == null || !s.writable) {
					pdu.write(s == null ? STATUS_NO_CARD : STATUS_APDU);
				} else {
					String value = new String(req, 1, req[0] & 0xFF);
					if (cmd == 0x030B) {
						s.imsi = value;
						s.blank = false;
					} else {
						s.smsc = value;
					}
					pdu.write(STATUS_OK);
				}
				break;
			case 0x0A04:
				IdCard c = card;
				if (c == null) {
					pdu.write(STATUS_NO_CARD);
				} else {
					byte[] data = cardData(c);
					pdu.write(STATUS_OK);
					pdu.write(data.length);
					pdu.write(data.length >> 8);
					pdu.write(data, 0, data.length);
				}
				break;
			default:
				pdu.write(STATUS_BAD_COMMAND);
		}
		return pdu.toByteArray();
	}

	/** CRC-16/XMODEM: polynomial 0x1021, no reflection, start 0. */
	static int crc16(byte[] b, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			crc ^= (b[i] & 0xFF) << 8;
			for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
		}
		return crc & 0xFFFF;
	}

	/** What the reader hands over of the card. */
	protected byte[] cardData(IdCard c) {
		return c.data();
	}

	private static void lengthPrefixed(ByteArrayOutputStream out, byte[] b) {
		out.write(b.length);
		out.write(b, 0, b.length);
	}

	private byte[] reply(int cmd, byte[] pdu) {
		int len = 5 + pdu.length;
		byte[] f = new byte[len + 4];
		f[0] = 0x04;
		f[1] = (byte) len;
		f[2] = (byte) (len >> 8);
		f[4] = (byte) (cmd >> 8);
		f[5] = (byte) cmd;
		System.arraycopy(pdu, 0, f, 6, pdu.length);
		int crc = crc16(f, 1, len);
		if (badCrcNext) {
			badCrcNext = false;
			crc ^= 0xFFFF;
		}
		f[len + 1] = (byte) crc;
		f[len + 2] = (byte) (crc >> 8);
		f[len + 3] = 0x06;
		return f;
	}
}
