package com.renletro.reader;

/** Stand-in for the SR reader SDK's callback on each decode-server attempt (vendor code). */
public interface IDecodeIDServerListener {
	void getThisServer(String host, int port, int attempt);
}
