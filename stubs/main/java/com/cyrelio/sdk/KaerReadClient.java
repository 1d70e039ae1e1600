package com.cyrelio.sdk;

import android.content.Context;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the KAER reader SDK's client base (vendor code, not to be had here). It frames the
 * reader's commands (preamble A or A_pre, 2-byte big-endian length, command, XOR check), waits for
 * the reader's reply (launchLatch/cancelLatch), and keeps the card a reply brings. The SDK relays
 * card data to the vendor's server over a websocket; that server is not rebuilt, so relayed reads
 * end with code 3 (no server).
 */
public abstract class KaerReadClient {
	public static final int CODE_NO_SERVER = 3, CODE_TIMEOUT = 2;
	protected static final byte[] A = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	public final byte[] B = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	public final byte[] A_pre = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96};
	protected static final byte[] cmd_wakeup = {0x00};
	protected static final byte[] cmd_update = {0x0B, 0x01};
	protected static final byte[] cmd_i2c_readcrypt = {0x0C, 0x01};
	protected static final byte[] cmd_i2c_writecrypt = {0x0C, 0x02};
	private static final byte[] CMD_SEARCH = {0x20, 0x01}, CMD_SELECT = {0x20, 0x02}, CMD_READ = {0x30, 0x01};
	private static KaerReadClient instance;

	/** Told when the link to the vendor's server opens (1) or closes (2). */
	public interface ClientCallback {
		void onConnectChange(int state);
	}

	public IDCardItem retIDCard;
	public volatile boolean readFlag;
	protected Context context;
	int STATE;
	int socketState;
	int serverPort;
	HandlerThread workerThread;
	ClientCallback clientCallback;
	Object pendingRequest;
	Object pendingOption;
	private volatile CountDownLatch latch = new CountDownLatch(1);
	private volatile boolean replied;

	protected abstract int checkConAvailable();

	protected abstract void doInBackground(byte[] frame);

	protected abstract String getReaderMac();

	protected abstract int getReaderType();

	protected int init(KaerReadClient client, Context context, String ip, int port, String account, String password, boolean flag) {
		this.context = context;
		this.serverPort = port;
		instance = client;
		return 0;
	}

	protected void setInstance(KaerReadClient client) {
		instance = client;
	}

	protected int checkReadClientStatus() {
		return 0;
	}

	/** Asks the reader for its id; the answer comes as any other reply. */
	protected void clientGetTerminalID() {
		doInBackground(getCommandA(new byte[] {0x11, (byte) 0xFF}));
	}

	protected DeviceInfo getDeviceInfo() {
		return new DeviceInfo(CODE_TIMEOUT, null);
	}

	/** Waits up to 5 s for the reader's reply. */
	protected void launchLatch() {
		launchLatch(5);
	}

	protected void launchLatch(int seconds) {
		try {
			replied = latch.await(seconds, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		latch = new CountDownLatch(1);
	}

	/** A reply came: the waiting caller goes on. */
	public void cancelLatch() {
		latch.countDown();
	}

	/** A 2-byte big-endian length. */
	protected byte[] getBytes(int length) {
		return new byte[] {(byte) (length >> 8), (byte) length};
	}

	/** A + length + command + XOR check. */
	protected byte[] getCommandA(byte[] command) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(A, 0, A.length);
		byte[] len = getBytes(command.length + 1);
		out.write(len, 0, 2);
		out.write(command, 0, command.length);
		byte check = (byte) (len[0] ^ len[1]);
		for (byte b : command) check ^= b;
		out.write(check);
		return out.toByteArray();
	}

	/** A_pre + type + length + data. */
	protected byte[] getCommandA_pre(byte[] data, byte type) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(A_pre, 0, A_pre.length);
		out.write(type);
		out.write(getBytes(data.length), 0, 2);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	/** A B-framed reply: the card's data, or a status. */
	public void handleData(byte[] header, byte[] body) {
		returnData(body.length > 3 ? new IDCardItem(body) : new IDCardItem(body.length == 0 ? CODE_TIMEOUT : body[body.length - 1] & 0xFF));
	}

	/** A CA reply the base knows: none; the reader's own client reads them. */
	public boolean handleDataWithCA(byte[] data, int length) {
		return false;
	}

	/** Data for the vendor's server; with no server the read ends. */
	protected void handleDataWithCB(Object request, Object option) {
		returnData(new IDCardItem(CODE_NO_SERVER));
	}

	protected void notifyResult(IDCardItem item) {
		returnData(item);
	}

	void returnData(IDCardItem item) {
		retIDCard = item;
		cancelLatch();
	}

	private int exchange(byte[] command) {
		replied = false;
		doInBackground(getCommandA(command));
		launchLatch();
		return replied ? 0 : CODE_TIMEOUT;
	}

	public int searchIDCardWithoutNet() {
		return exchange(CMD_SEARCH);
	}

	protected int selectIDCardWithoutNet() {
		return exchange(CMD_SELECT);
	}

	protected int readIDCardWihoutNet() {
		return exchange(CMD_READ);
	}

	/** A text from the vendor's server: none comes, as that server is not rebuilt. */
	void handleServerText(String text) throws IOException {
		returnData(new IDCardItem(CODE_NO_SERVER));
	}

	/** Connects to the vendor's server: not rebuilt, so the link stays closed. */
	void connectServer(String ip, int port, boolean flag) {
		STATE = 0;
		if (clientCallback != null) clientCallback.onConnectChange(2);
	}

	/** Replays the request that waited for the link. */
	void replayPendingRequest(Object request, Object option) {
		if (request != null) handleDataWithCB(request, option);
	}
}
