package com.renletro.reader;

import com.renletro.protocol.CardResult;

/**
 * Stand-in for the SR reader SDK's Bluetooth link to its reader (a device, not rebuilt here): no
 * reader answers it, so it never becomes ready (state 3) and its commands answer nothing.
 */
public class ReaderSession {
	private final CardStateListener listener;
	private int state;

	public ReaderSession(CardStateListener listener) {
		this.listener = listener;
	}

	/** -1: no reader at that address answers. */
	public int open(String address) {
		setState(0);
		return -1;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		if (listener != null) listener.stateChanged(state);
	}

	public void close() {
		setState(0);
	}

	public void cancel() {
	}

	public byte[] send_cmd_to_reader(byte[] command) {
		return null;
	}

	public CardResult transceive(CardResult request) {
		return null;
	}
}
