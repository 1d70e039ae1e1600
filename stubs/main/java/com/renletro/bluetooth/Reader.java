package com.renletro.bluetooth;

/** Stand-in for the SR reader SDK's Bluetooth reader (vendor code): it keeps the key the server gave. */
public class Reader {
	private byte[] key;

	public void setKey(byte[] key) {
		this.key = key;
	}
}
