/*
 * Lets ProFinal run its commands over any transport that can send bytes and wait for one frame.
 */
package com.pelvobex.bluetooth;

/** The link ProFinal talks to the reader over: send a request, receive one reply frame. */
public interface CommucationInterface {
	boolean send(byte[] buf, int offset, int len);

	/** @return the reply frame's length, 0 when none came within timeoutMs */
	int recvMispos(byte[] buf, int timeoutMs);
}
