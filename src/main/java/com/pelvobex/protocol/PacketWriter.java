/*
 * Bytes pile up in order across write calls until reset. toByteArray returns a copy and leaves the
 * buffer as it is, so a frame can be read and then extended.
 */
package com.pelvobex.protocol;

import com.pelvobex.bluetooth.Commen;

import java.io.ByteArrayOutputStream;

/** Collects a frame's bytes, given as bytes or as hex. */
public class PacketWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void reset() {
		out.reset();
	}

	public void write(byte[] data) {
		out.write(data, 0, data.length);
	}

	public void write(String hex) {
		write(Commen.hexstr2byte(hex));
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
