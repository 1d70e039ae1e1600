package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SR (type 2) and KAER (type 3) separate readers, answering their SDKs'
 * serial link (see standin.sdk.SppLink): the ID card's data, the SIM's ICCID and blank check,
 * IMSI and SMS-centre writes, from the card and the SIM the run gives it.
 */
public class SppCardReader implements StandInDevice {
	public volatile IdCard card;
	public volatile Sim sim;

	public SppCardReader(IdCard card, Sim sim) {
		this.card = card;
		this.sim = sim;
	}

	@Override
	public void serve(InputStream in, OutputStream out) throws IOException {
		while (true) {
			int command = StandInDevice.read(in);
			if (command < 0) return;
			int len = StandInDevice.read(in) | (StandInDevice.read(in) << 8);
			byte[] arg = new byte[len];
			for (int n = 0; n < len; n++) arg[n] = (byte) StandInDevice.read(in);
			byte[] answer = answer((char) command, new String(arg));
			int status = answer == null ? 1 : 0;
			if (answer == null) answer = new byte[0];
			out.write(new byte[] {(byte) status, (byte) answer.length, (byte) (answer.length >> 8)});
			out.write(answer);
			out.flush();
		}
	}

	private byte[] answer(char command, String arg) {
		IdCard c = card;
		Sim s = sim;
		switch (command) {
			case 'C':
				return c == null ? null : c.data();
			case 'I':
				return s == null ? null : s.iccid.getBytes();
			case 'B':
				if (s == null) return null;
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				b.write(s.blank ? 1 : 0);
				b.write(s.imsi.length());
				b.write(s.imsi.getBytes(), 0, s.imsi.length());
				return b.toByteArray();
			case 'W':
				if (s == null || !s.writable) return null;
				s.imsi = arg;
				s.blank = false;
				return new byte[0];
			case 'S':
				if (s == null || !s.writable) return null;
				s.smsc = arg;
				return new byte[0];
			default:
				return null;
		}
	}
}
