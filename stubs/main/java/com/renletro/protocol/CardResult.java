package com.renletro.protocol;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the SR reader SDK's frame (vendor code, not to be had here): header (55 AA),
 * length of command, status and data (two bytes, high first), command, status, data,
 * checksum (the XOR of command, status and data unless one is set).
 */
public class CardResult {
	private byte[] header = {(byte) 0x55, (byte) 0xAA};
	private byte command;
	private byte status;
	private byte[] data = new byte[0];
	private Byte checksum;

	public CardResult setHeader(byte[] header) {
		this.header = header;
		return this;
	}

	public CardResult setCommand(byte command) {
		this.command = command;
		return this;
	}

	public CardResult setStatus(byte status) {
		this.status = status;
		return this;
	}

	public CardResult setData(byte[] data) {
		this.data = data;
		return this;
	}

	public CardResult setChecksum(byte checksum) {
		this.checksum = checksum;
		return this;
	}

	public byte getCommand() {
		return command;
	}

	public byte getStatus() {
		return status;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header, 0, header.length);
		out.write(FrameCodec.encodeLength(data.length + 2, false), 0, 2);
		out.write(command);
		out.write(status);
		out.write(data, 0, data.length);
		byte sum = (byte) (command ^ status);
		for (byte b : data) sum ^= b;
		out.write(checksum != null ? checksum : sum);
		return out.toByteArray();
	}

	public byte[] getRaw() {
		return toBytes();
	}
}
