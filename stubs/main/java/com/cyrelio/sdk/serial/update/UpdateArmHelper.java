package com.cyrelio.sdk.serial.update;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the KAER reader SDK's firmware-update check (it asks the vendor's server, which is
 * not rebuilt): it answers that no newer firmware is known (what 4099 with the current version).
 */
public class UpdateArmHelper {
	public static final int NO_UPDATE = 4099;
	private final float currentVersion;
	private final Handler handler;

	public UpdateArmHelper(Context context, float currentVersion, Handler handler) {
		this.currentVersion = currentVersion;
		this.handler = handler;
	}

	public void checkUpdate(boolean quiet) {
		handler.obtainMessage(NO_UPDATE, currentVersion).sendToTarget();
	}
}
