package com.cyrelio.sdk.serial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the KAER reader SDK's firmware-update handler (vendor code): it hands the update
 * helper's messages on to the handler the caller of checkUpdate gave.
 */
class UpdateHandler extends Handler {
	private final SerialReadClient client;

	UpdateHandler(SerialReadClient client) {
		super(Looper.getMainLooper());
		this.client = client;
	}

	@Override
	public void handleMessage(Message msg) {
		if (client.callbackHandler != null) client.callbackHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
	}
}
