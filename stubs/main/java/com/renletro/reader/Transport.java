package com.renletro.reader;

import android.content.Context;

/** Stand-in for the SR reader SDK's USB (OTG) link to its reader (a device, not rebuilt here): no reader is attached. */
public class Transport extends ReaderSession {
	public Transport(Context context) {
		super(null);
	}

	public boolean isConnected() {
		return false;
	}

	public void stopReading() {
	}
}
