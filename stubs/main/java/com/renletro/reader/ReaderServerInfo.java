package com.renletro.reader;

/** Stand-in for the SR reader SDK's decode-server address (vendor code). */
public class ReaderServerInfo {
	private final String host;
	private final int port;

	public ReaderServerInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String host() {
		return host;
	}

	public int port() {
		return port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
