package com.cyrelio.sdk.bt;

/** Stand-in for the KAER reader SDK (vendor code, not to be had here): the link's events. */
public interface OnBluetoothListener {
	void connectionLost();

	void connectResult(boolean isConnected);
}
