package com.renletro.reader;

/** Stand-in for the SR OTG driver's relay (vendor code): the SDK's relay over the USB link. */
public class ReadSession extends ServerCallThread {
	public ReadSession(OtgCardReader reader, Transport transport, ServerSession server) {
		super(reader.waitLock, transport, server);
	}

	public long getDelay() {
		return getNetDelay();
	}
}
