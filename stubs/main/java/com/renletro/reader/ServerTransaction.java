package com.renletro.reader;

/** Stand-in for the SR reader SDK's link to a decode server (vendor code): the server to use. */
public class ServerTransaction {
	private ReaderServerInfo server;

	public ServerTransaction(CardStateListener listener) {
	}

	public void setServer(ReaderServerInfo server) {
		this.server = server;
	}

	public ReaderServerInfo getServer() {
		return server;
	}

	/** Holds no connection between reads. */
	public void close() {
	}
}
