/*
 * Checks the adapter and the reader link on the calling thread; then a worker thread handshakes,
 * reads and parses the card, and turns its photo into an IdentityCard. Every outcome goes through
 * post, early failures included, and the shared request counter decides whether it is still
 * delivered.
 */
package com.pelvobex.clientlib.peripheral;

import android.os.Handler;
import android.os.Looper;

import com.guoguang.jni.JniCall;
import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.clientlib.model.BUCallback;
import com.pelvobex.clientlib.model.BUError;
import com.pelvobex.clientlib.model.BUPeripheralIO;

import slam.ajni.IDCardInfo;
import slam.ajni.IDCardProc;

/**
 * Reads an ID card through the integrated Bluetooth reader (DeviceBluetooth). The read runs on
 * its own thread; the callback comes on the main thread with the IdentityCard, or with -100 when
 * Bluetooth is off, -200 when no reader answers, else the failure's code.
 */
public class BluetoothPeripheralIO extends BUPeripheralIO {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Every new request and every stopRequest bumps this. post compares the id it captured with
	 * it, so only the newest request's result reaches the callback.
	 */
	private volatile int request;

	@Override
	public boolean stopRequest() {
		// The pending worker still runs to its end, but post drops its result.
		request++;
		return true;
	}

	@Override
	public boolean tackPhotoOcrOrReadID(Object cancel, final int scanType, final BUCallback callback) {
		final int id = ++request;
		if (!BluetoothClient.mBlueAdapter.isEnabled()) {
			// The callback still gets this failure later, on the main thread, even though false is
			// returned at once.
			post(id, callback, null, ERROR_NOADAPTER);
			return false;
		}
		final DeviceBluetooth device = DeviceBluetooth.getInstance();
		if (!device.mIsLinkBlueToothSuccess) {
			post(id, callback, null, ERROR_DEVICE_EXCEPTION);
			return false;
		}
		new Thread(() -> {
			// Only the read type is served; any other scanType fails without touching the device.
			if (scanType != IDINFO_BYREAD) {
				post(id, callback, null, ERROR_TACK_PHOTO_OCR_FAIL);
			} else if (device.Mini_handshake() != 1) {
				post(id, callback, null, ERROR_DEVICE_EXCEPTION);
			} else {
				IdentityCard card = read(device);
				post(id, callback, card, card == null ? ERROR_TACK_PHOTO_OCR_FAIL : ERROR_SUCCEED);
			}
		}).start();
		return true;
	}

	private static IdentityCard read(DeviceBluetooth device) {
		short[] len = new short[1];
		byte[] data = new byte[2048];
		// The reader fills len and data. Any result but 1 means no card data, and read returns
		// null.
		if (device.Mini_take_and_read_certificate(len, data) != 1) return null;
		IDCardInfo info = new IDCardInfo();
		int[] photoLen = new int[2];
		byte[] photo = new byte[2048];
		// On success Parse_card_info returns 0 and leaves the photo's length in photoLen[0], so
		// only that many photo bytes are copied to wlt.
		if (new IDCardProc().Parse_card_info(data, info, photoLen, photo) != 0) return null;
		byte[] wlt = new byte[photoLen[0]];
		System.arraycopy(photo, 0, wlt, 0, wlt.length);
		byte[] bmp = new byte[38862];
		IdentityCard card = new IdentityCard();
		card.setName(info.name);
		card.setSex(info.sex);
		card.setFlok(info.nation);
		card.setBirthday(info.birth);
		card.setAddress(info.address);
		card.setNo(info.id);
		card.setIssueAuthority(info.authority);
		// The two are joined with no separator: 20100102 and 20300102 give 2010010220300102.
		card.setValidPreod(info.startDate + info.endDate);
		// If the conversion doesn't return 1, the card is still returned, with an empty photo
		// string.
		card.setPicEndata(JniCall.Huaxu_Wlt2Bmp(wlt, bmp, 708) == 1 ? ConvertionUtil.BytesToHexString(bmp, false) : "");
		return card;
	}

	private void post(final int id, final BUCallback callback, final IdentityCard card, final int code) {
		mainHandler.post(() -> {
			if (id == request && callback != null) {
				callback.handleResult(card, code == ERROR_SUCCEED ? new BUError() : new BUError(code, errorFromCode(code)));
			}
		});
	}
}
