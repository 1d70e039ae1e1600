package com.renletro.reader;

/** Stand-in for the SR OTG driver's link to a decode server (vendor code): the SDK's server link. */
public class ServerSession extends ServerTransaction {
	public ServerSession(CardStateListener listener) {
		super(listener);
	}
}
