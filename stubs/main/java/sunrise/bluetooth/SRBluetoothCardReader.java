package sunrise.bluetooth;

import android.content.Context;
import android.os.Handler;

import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;

import slam.ajni.IDCardProc;
import standin.sdk.SppLink;

/**
 * Stand-in for the SR reader's vendor SDK (not to be had here). It drives the reader over
 * Bluetooth (SppLink) and decodes what the reader sends itself: the vendor's own server is not
 * rebuilt, so setTheServer only keeps the address. A read reports to the handler: what 0 with the
 * IdentityCardZ, -7 no reader connected, -10 no card read, -11 card data that can't be decoded.
 */
public class SRBluetoothCardReader {
	private final Handler handler;
	private final SppLink link = new SppLink();
	private String server;

	public SRBluetoothCardReader(Handler handler, Context context, String account, String password, String appKey) {
		this.handler = handler;
	}

	public boolean registerBlueCard(String mac) {
		return link.connect(mac);
	}

	public void closedReader() {
		link.close();
	}

	public void setTheServer(String ip, int port) {
		server = ip + ":" + port;
	}

	public void readCardWithoutDecrypt() {
		if (!link.isConnected()) {
			handler.obtainMessage(-7, "阅读器未连接").sendToTarget();
			return;
		}
		byte[] data = link.call('C', null);
		String[] f = SppLink.fields(data);
		if (data == null) {
			handler.obtainMessage(-10, "读卡失败，请放好身份证").sendToTarget();
		} else if (f == null) {
			handler.obtainMessage(-11, "身份证数据解析失败").sendToTarget();
		} else {
			IdentityCardZ card = new IdentityCardZ();
			card.name = f[0];
			card.sex = IDCardProc.sexName(f[1]);
			card.ethnicity = IDCardProc.nationName(f[2]);
			card.birth = f[3];
			card.address = f[4];
			card.cardNo = f[5];
			card.authority = f[6];
			card.period = f[7] + "-" + f[8];
			card.avatar = SppLink.photo(data);
			handler.obtainMessage(0, card).sendToTarget();
		}
	}

	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo info = new IDReadCardInfo();
		byte[] iccid = link.call('I', null);
		byte[] check = iccid == null ? null : link.call('B', null);
		if (check != null && check.length > 0) {
			info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
			info.ICCID = new String(iccid);
			info.CARDTYPE = check[0] == 0 ? "0" : "1";
		}
		return info;
	}

	/** Writes the IMSI (option "1") or the SMS centre (else); the reader's answer, or null. */
	public String writeScaleCard(String option, String iccid, String imsi, String number) {
		byte[] answer = "1".equals(option) ? link.call('W', imsi) : link.call('S', number);
		return answer == null ? null : "0";
	}

	/** @return 1 written, 0 refused */
	public int writeIMSI(String imsi) {
		return link.call('W', imsi) == null ? 0 : 1;
	}

	/** @return 1 written, 0 refused */
	public int writeMSGNumber(String number, byte length) {
		return link.call('S', number.substring(0, Math.min(length, number.length()))) == null ? 0 : 1;
	}
}
