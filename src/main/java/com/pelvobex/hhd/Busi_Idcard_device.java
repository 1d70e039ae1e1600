/*
 * Turns messages posted to mHandler into CallBack calls on the main thread. The callback is read
 * when each message is handled, so it can be set or replaced at any time.
 */
package com.pelvobex.hhd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvobex.SYDReader.IdentityCardZ;

/**
 * Hands an NFC read's messages to the CallBack: what 0 with the card, any other what is the
 * failure's code with its message as obj.
 */
public class Busi_Idcard_device {
	private CallBack callBack;

	public final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before setIdCardCallback are dropped.
			if (callBack == null) return;
			// A what of 0 whose obj isn't a card takes the failure branch, reporting code 0 with
			// no card.
			if (msg.what == 0 && msg.obj instanceof IdentityCardZ) {
				callBack.HandleResult((IdentityCardZ) msg.obj, 0, "读取成功");
			} else {
				callBack.HandleResult(null, msg.what, msg.obj == null ? "读卡失败" : msg.obj.toString());
			}
		}
	};

	/**
	 * The context is not used.
	 */
	public Busi_Idcard_device(Context context) {
	}

	public void setIdCardCallback(CallBack callBack) {
		this.callBack = callBack;
	}
}
