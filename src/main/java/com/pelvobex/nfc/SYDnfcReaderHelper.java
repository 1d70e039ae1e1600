/*
 * Reader mode, turned on by EnableSystemNFCMessage, hands each tag to a new thread.
 * readCardWithIntent instead runs on the caller's thread, network decode included. Both lead to
 * read, which talks to the card, closes it, decodes through the servers given to setTheServer and
 * sends one message. With no servers set, reads end in code 1.
 */
package com.pelvobex.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.bluetooth.Commen;
import com.pelvobex.bluetooth.SYDBlueReaderHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a Chinese ID card held to the phone (NFC, IsoDep): selects the card's application, reads
 * its secured data (READ BINARY, in chunks) and has the decode server open it (as the U53 reader's,
 * SYDBlueReaderHelper.decode), trying the backup server when the first can't be reached. The
 * result goes to the handler: what 0 with the IdentityCardZ, else 1 server unreachable, 2 card
 * removed, 3 not an ID card, 5 refused by the server, with a message.
 */
public class SYDnfcReaderHelper {
	/**
	 * Sent first. A card that doesn't answer it with 90 00 is reported as not an ID card.
	 */
	static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xF0, 0x49, 0x44, 0x43, 0x41, 0x52, 0x44};
	/**
	 * The number of bytes each READ BINARY asks for: 0xE0 = 224.
	 */
	static final int CHUNK = 0xE0;

	private final Handler handler;
	private final Activity activity;
	private String ip, backupIp;
	private int port, backupPort;

	public SYDnfcReaderHelper(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	public void setTheServer(String ip, int port, String backupIp, int backupPort) {
		this.ip = ip;
		this.port = port;
		this.backupIp = backupIp;
		this.backupPort = backupPort;
	}

	/** Reads the next card held to the phone while the activity is in front. */
	public void EnableSystemNFCMessage() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		// Without an NFC adapter nothing is enabled and no message is ever sent.
		if (adapter == null) return;
		adapter.enableReaderMode(activity, tag -> new Thread(() -> read(tag)).start(),
				NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
	}

	public void DisableSystemNFCMessage() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter != null) adapter.disableReaderMode(activity);
	}

	/** Whether the intent brings a tag that an ID card can be read from. */
	public boolean isNFC(Intent intent) {
		Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// True for any IsoDep tag; only the SELECT in read tells an ID card apart.
		return tag != null && IsoDep.get(tag) != null;
	}

	public void readCardWithIntent(Intent intent) {
		read((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
	}

	private void read(Tag tag) {
		IsoDep card = tag == null ? null : IsoDep.get(tag);
		if (card == null) {
			send(3, "不是身份证");
			return;
		}
		byte[] data;
		try {
			card.connect();
			// Failures of connect and transceive both end in the IOException branch below, as code
			// 2.
			if (!ok(card.transceive(SELECT))) {
				send(3, "不是身份证");
				return;
			}
			data = readData(card);
		} catch (IOException e) {
			send(2, "读卡中断，请重新放好身份证");
			return;
		} finally {
			// The card is closed on every path, the early SELECT return included.
			try {
				card.close();
			} catch (IOException e) {
				// already gone
			}
		}
		String id = Commen.hax2str(tag.getId());
		IdentityCardZ result;
		try {
			// An IOException from the first server, an unset ip included, moves on to the backup.
			// A RuntimeException, like a null result, counts as refused (code 5).
			result = decode(ip, port, id, data);
		} catch (IOException e) {
			try {
				result = decode(backupIp, backupPort, id, data);
			} catch (IOException e2) {
				send(1, "解码服务器连接失败");
				return;
			}
		} catch (RuntimeException e) {
			result = null;
		}
		if (result == null) send(5, "解码服务器拒绝");
		else send(0, result);
	}

	private static IdentityCardZ decode(String ip, int port, String id, byte[] data) throws IOException {
		if (ip == null) throw new IOException("no server");
		return SYDBlueReaderHelper.decode(ip, port, id, data, data.length);
	}

	private static byte[] readData(IsoDep card) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (true) {
			int offset = data.size();
			// P1 and P2 carry the offset's high and low byte: after two full chunks the offset is
			// 448 = 0x01C0, sent as 01 C0.
			byte[] answer = card.transceive(new byte[] {0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) CHUNK});
			// A status other than 90 00 ends the read with what has been gathered so far, possibly
			// nothing.
			if (!ok(answer)) return data.toByteArray();
			data.write(answer, 0, answer.length - 2);
			// A short chunk marks the end: 224, 224, then 100 data bytes gives 548 bytes.
			if (answer.length - 2 < CHUNK) return data.toByteArray();
		}
	}

	private static boolean ok(byte[] answer) {
		// Success is a reply of at least two bytes whose last two are 90 00.
		return answer != null && answer.length >= 2 && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
	}

	private void send(int what, Object obj) {
		// what and obj become the Message's fields, in the form Busi_Idcard_device.mHandler reads
		// them.
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
