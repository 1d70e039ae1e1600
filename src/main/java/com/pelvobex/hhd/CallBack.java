/*
 * Busi_Idcard_device calls this from its main-thread handler, once per message.
 */
package com.pelvobex.hhd;

import com.pelvobex.SYDReader.IdentityCardZ;

/** Where an NFC ID-card read ends: the card with code 0, or null with the failure's code and message. */
public interface CallBack {
	void HandleResult(IdentityCardZ card, int errorCode, String errorMsg);
}
