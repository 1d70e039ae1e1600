/*
 * Drives a separate ID card reader over Bluetooth and has a network server decode what it reads.
 * registerBlueCard connects the BluetoothClient and runs the handshake. readCard then, on its own
 * thread, fetches the card data through ProFinal, sends it to the server given by setTheServer,
 * and posts to the handler either a success message, with getIdentityCard filled, or a failure
 * code. The Mini_* methods pass single reader commands over the same link.
 */
package com.pelvobex.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.pelvobex.SYDReader.BluetoothClient;
import com.pelvobex.SYDReader.ConsantHelper;
import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.SYDReader.ResponseFrame;
import com.pelvobex.protocol.FrameCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The U52/U53 separate reader: the reader link (ProFinal's commands over SYDReader's
 * BluetoothClient) and, for an ID card, the decode server set by setTheServer. The reader hands
 * over the card's secured data; the server answers the card's fields as items (FrameCodec):
 * 0201 name, 0202 sex, 0203 ethnic group, 0204 birth, 0205 address, 0206 number, 0207
 * authority, 0208 valid period, 0209 photo. readCard's result goes to the handler: 6 with
 * getIdentityCard() filled, or -1...-6 with ConsantHelper's message.
 */
public class SYDBlueReaderHelper {
	/**
	 * Kept apart from the failure codes, which are all negative.
	 */
	public static final int MSG_GET_ID_INFO_SUCC = 6;
	private static final String VERSION = "01";

	private final BluetoothClient client = new BluetoothClient();
	/**
	 * Adapts the client to the interface ProFinal expects; replies are taken with recvRfid.
	 */
	private final CommucationInterface link = new CommucationInterface() {
		@Override
		public boolean send(byte[] buf, int offset, int len) {
			return client.send(buf, offset, len);
		}

		@Override
		public int recvMispos(byte[] buf, int timeoutMs) {
			return client.recvRfid(buf, timeoutMs);
		}
	};
	private Handler handler;
	private String ip;
	private int port;
	private String mac = "";
	/**
	 * Written by readCard's worker thread and read from the handler's side, hence volatile; a
	 * refused card leaves it null.
	 */
	private volatile IdentityCardZ identityCard;

	/**
	 * context is not used, and the handler reaches the client only through setHandler or
	 * registerBlueCard.
	 */
	public SYDBlueReaderHelper(Handler handler, Context context) {
		this.handler = handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
		client.setmHandler(handler);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setTheServer(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/** ProFinal's commands, over this reader's link. */
	private ProFinal pro() {
		// A new ProFinal on each call, all of them over the one link.
		return new ProFinal(link);
	}

	/** Connects the reader at mac; true when it answers the handshake. */
	public boolean registerBlueCard(String mac) {
		// A reader that is still connected under the same MAC only gets the handshake again; any
		// other MAC closes the current link first.
		if (client.isConnected() && mac.equals(this.mac)) return pro().Mini_handshake_mid() == 1;
		client.closeDevice();
		this.mac = mac;
		if (!client.setDevice(mac) || !client.connectDevice()) return false;
		client.setmHandler(handler);
		return pro().Mini_handshake_mid() == 1;
	}

	public void close() {
		client.closeDevice();
		// Clearing mac makes the next registerBlueCard reconnect, even for the same reader.
		mac = "";
	}

	public IdentityCardZ getIdentityCard() {
		return identityCard;
	}

	/** Reads the ID card on the reader and has the server decode it; the answer goes to the handler. */
	public void readCard() {
		// Runs on its own thread because it waits on the reader and then on the network; each
		// outcome posts exactly one handler message.
		new Thread(() -> {
			if (!client.isConnected()) {
				// fail(n) posts code -(n + 1), so this is -1.
				fail(0);
				return;
			}
			short[] len = new short[1];
			byte[] data = new byte[2048];
			// Anything but 1 from the reader's read gives code -2.
			if (pro().Mini_idcard_read(len, data) != 1) {
				fail(1);
				return;
			}
			try {
				// The MAC without its colons becomes the frame's id: 01:23:45:67:89:AB gives
				// 0123456789AB.
				identityCard = decode(ip, port, mac.replace(":", ""), data, len[0]);
				// A null card means the server refused it, code -4.
				if (identityCard == null) fail(3);
				else if (handler != null) handler.obtainMessage(MSG_GET_ID_INFO_SUCC).sendToTarget();
			} catch (IOException | IllegalArgumentException e) {
				// Code -3 covers connection failures and timeouts, and also an unset or invalid
				// address or port, for which InetSocketAddress throws IllegalArgumentException.
				// This catch must come before the RuntimeException one, as Java requires for a
				// subclass.
				fail(2);
			} catch (RuntimeException e) {
				// Any other runtime failure, such as an answer that cannot be read, posts -5.
				fail(4);
			}
		}).start();
	}

	/**
	 * Has the decode server at ip:port open a card's secured data (one FrameCodec data frame).
	 *
	 * @param id the reader's id, in hex, for the frame's ICCID field
	 * @return the card, null when the server refused it
	 * @throws IOException when the server can't be reached or hangs up
	 * @throws RuntimeException when its answer can't be read
	 */
	public static IdentityCardZ decode(String ip, int port, String id, byte[] data, int len) throws IOException {
		try (Socket socket = new Socket()) {
			// Allows at most 5 s to connect and 15 s of silence per read; a read timeout surfaces
			// as an IOException.
			socket.connect(new InetSocketAddress(ip, port), 5000);
			socket.setSoTimeout(15000);
			// Sized at twice the data plus 64; encodeFrame returns how many bytes it filled.
			byte[] out = new byte[2 * len + 64];
			int n = FrameCodec.encodeFrame(data, len, id, out, VERSION, false);
			socket.getOutputStream().write(out, 0, n);
			ResponseFrame answer = FrameCodec.decodeFrame(readFrame(socket.getInputStream()));
			// Any result other than "00" counts as a refusal and returns null.
			if (!"00".equals(answer.getResult())) return null;
			return card(answer.getPduData().entries);
		}
	}

	private void fail(int index) {
		if (handler != null) {
			handler.obtainMessage(ConsantHelper.ERROR_NUM[index], ConsantHelper.ERROR_DESC[index]).sendToTarget();
		}
	}

	/** One frame from its opening to its closing 0x7E. */
	private static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		// Bytes before the opening 0x7E are skipped, and both delimiters are kept, so 7E 01 02 7E
		// comes back whole.
		while ((b = in.read()) != 0x7E) {
			// The server closing before the opening byte is an IOException, and so is one closing
			// mid-frame.
			if (b < 0) throw new IOException("no answer");
		}
		frame.write(b);
		while ((b = in.read()) != 0x7E) {
			if (b < 0) throw new IOException("answer cut off");
			frame.write(b);
		}
		frame.write(b);
		return frame.toByteArray();
	}

	private static IdentityCardZ card(Map<String, Object> items) {
		IdentityCardZ card = new IdentityCardZ();
		card.name = text(items, "0201");
		card.sex = text(items, "0202");
		card.ethnicity = text(items, "0203");
		card.birth = text(items, "0204");
		card.address = text(items, "0205");
		card.cardNo = text(items, "0206");
		card.authority = text(items, "0207");
		card.period = text(items, "0208");
		// A missing photo item leaves avatar null, while a missing text item becomes an empty
		// string.
		card.avatar = (byte[]) items.get("0209");
		return card;
	}

	private static String text(Map<String, Object> items, String tag) {
		byte[] v = (byte[]) items.get(tag);
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	/**
	 * Each Mini_* method runs one ProFinal command over the connected reader and returns its
	 * result unchanged.
	 */
	public int Mini_handshake_mid() {
		return pro().Mini_handshake_mid();
	}

	public int Mini_psam_des_encrypt_mid(byte[] desData, byte desLen, byte slot, byte[] masterKey, byte desType, byte[] desOut) {
		return pro().Mini_psam_des_encrypt_mid(desData, desLen, slot, masterKey, desType, desOut);
	}

	public int Mini_psam_id_get_mid(byte slot, byte[] masterKey, byte[] cardNo, byte[] validDate) {
		return pro().Mini_psam_id_get_mid(slot, masterKey, cardNo, validDate);
	}

	public int Mini_psam_poweron_password_modify_mid(byte[] oldPin, byte oldPinLen, byte[] newPin, byte newPinLen, byte[] leftTime, byte slot, byte[] masterKey) {
		return pro().Mini_psam_poweron_password_modify_mid(oldPin, oldPinLen, newPin, newPinLen, leftTime, slot, masterKey);
	}

	public int Mini_sim_iccid_get_mid(byte[] iccidLen, byte[] iccid) {
		return pro().Mini_sim_iccid_get_mid(iccidLen, iccid);
	}

	public int Mini_sim_blank_check_mid(byte simType, byte[] checkRes, byte[] imsi1Len, byte[] imsi1, byte[] imsi2Len, byte[] imsi2) {
		return pro().Mini_sim_blank_check_mid(simType, checkRes, imsi1Len, imsi1, imsi2Len, imsi2);
	}

	public int Mini_sim_imsi_write_mid(byte[] imsi1, byte[] imsi2) {
		return pro().Mini_sim_imsi_write_mid(imsi1, imsi2);
	}

	public int Mini_sim_smsc_write_mid(byte[] smsc) {
		return pro().Mini_sim_smsc_write_mid(smsc);
	}
}
