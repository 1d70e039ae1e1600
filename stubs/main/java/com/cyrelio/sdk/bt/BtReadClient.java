package com.cyrelio.sdk.bt;

import android.content.Context;

import com.cyrelio.sdk.IDCardItem;

import slam.ajni.IDCardProc;
import standin.sdk.SppLink;

/**
 * Stand-in for the KAER reader's vendor SDK (not to be had here). It drives the reader over
 * Bluetooth (SppLink) and decodes what the reader sends itself; the vendor's server that
 * setReadParams/init name is not rebuilt, so their address is only kept.
 */
public class BtReadClient {
	private static BtReadClient instance;
	private final SppLink link = new SppLink();
	private OnBluetoothListener listener;
	private String server;

	public static synchronized BtReadClient getInstance() {
		if (instance == null) instance = new BtReadClient();
		return instance;
	}

	public void setReadParams(String ip, int port, String account, String password, boolean unused) {
		server = ip + ":" + port;
	}

	public void init(Context context, String ip, int port, String account, String passwordMd5, boolean unused) {
		server = ip + ":" + port;
	}

	public void setBluetoothListener(OnBluetoothListener listener) {
		this.listener = listener;
	}

	public boolean connectBt(String mac) {
		boolean ok = link.connect(mac);
		if (listener != null) listener.connectResult(ok);
		return ok;
	}

	public boolean disconnectBt() {
		boolean was = link.isConnected();
		link.close();
		return was;
	}

	/** retCode 1 with the card's fields, else -1 */
	public IDCardItem readCert() {
		IDCardItem item = new IDCardItem();
		byte[] data = link.call('C', null);
		String[] f = SppLink.fields(data);
		if (f == null) {
			item.retCode = -1;
			return item;
		}
		item.retCode = 1;
		item.partyName = f[0];
		item.gender = IDCardProc.sexName(f[1]);
		item.nation = IDCardProc.nationName(f[2]);
		item.bornDay = f[3];
		item.certAddress = f[4];
		item.certNumber = f[5];
		item.certOrg = f[6];
		item.effDate = f[7];
		item.expDate = f[8];
		item.picData = SppLink.photo(data);
		return item;
	}

	/** the ICCID, "" when none is read */
	public String readICCID() {
		byte[] iccid = link.call('I', null);
		return iccid == null ? "" : new String(iccid);
	}

	/** @return 1 with checkRes[0] 0 written / 1 blank and the IMSI, else -1 */
	public int ReadIMSI(byte simNum, byte[] checkRes, byte[] imsi2g, byte[] len2g, byte[] imsi3g, byte[] len3g) {
		byte[] answer = link.call('B', null);
		if (answer == null || answer.length < 2) return -1;
		checkRes[0] = answer[0];
		int n = Math.min(answer[1], imsi2g.length);
		System.arraycopy(answer, 2, imsi2g, 0, n);
		System.arraycopy(answer, 2, imsi3g, 0, Math.min(n, imsi3g.length));
		len2g[0] = (byte) n;
		len3g[0] = (byte) n;
		return 1;
	}

	/** @return 1 written, 65 refused (not a blank card) */
	public int WriteIMSI(byte[] imsi2g, byte[] imsi3g) {
		return link.call('W', new String(imsi2g)) == null ? 65 : 1;
	}

	/** @return 1 written, else -1 */
	public int WriteSMSC(String smsc, byte simNum) {
		return link.call('S', smsc) == null ? -1 : 1;
	}
}
