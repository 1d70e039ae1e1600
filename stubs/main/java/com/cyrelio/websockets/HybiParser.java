package com.cyrelio.websockets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Part of the KAER SDK's websocket client (vendor code, not to be had here): the RFC 6455 frame
 * codec. frame() makes a client's (masked) text or binary frame; start() reads the server's
 * frames and hands texts, binaries and the close to the client.
 */
class HybiParser {
	private static final int OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8;
	private final WebSocketClient client;
	private final SecureRandom random = new SecureRandom();

	/** The server's bytes. */
	static class WsDataInputStream extends DataInputStream {
		WsDataInputStream(InputStream in) {
			super(in);
		}
	}

	HybiParser(WebSocketClient client) {
		this.client = client;
	}

	byte[] frame(String text) {
		return frame(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
	}

	byte[] frame(byte[] data) {
		return frame(OP_BINARY, data);
	}

	private byte[] frame(int opcode, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x80 | opcode);
		int n = payload.length;
		if (n < 126) {
			out.write(0x80 | n);
		} else if (n < 65536) {
			out.write(0x80 | 126);
			out.write(n >> 8);
			out.write(n);
		} else {
			out.write(0x80 | 127);
			for (int i = 7; i >= 0; i--) out.write(i > 3 ? 0 : n >> (8 * i));
		}
		byte[] mask = new byte[4];
		random.nextBytes(mask);
		out.write(mask, 0, 4);
		for (int i = 0; i < n; i++) out.write(payload[i] ^ mask[i % 4]);
		return out.toByteArray();
	}

	/** Reads frames until the server closes or the stream ends. */
	void start(WsDataInputStream in) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int messageOp = 0;
		while (true) {
			int b0 = in.read();
			if (b0 < 0) return;
			int b1 = in.readUnsignedByte();
			long len = b1 & 0x7F;
			if (len == 126) len = in.readUnsignedShort();
			else if (len == 127) len = in.readLong();
			byte[] mask = (b1 & 0x80) != 0 ? new byte[4] : null;
			if (mask != null) in.readFully(mask);
			byte[] payload = new byte[(int) len];
			in.readFully(payload);
			if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
			int opcode = b0 & 0x0F;
			if (opcode == OP_CLOSE) {
				int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 1005;
				client.onClose(code, payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "");
				return;
			}
			if (opcode == OP_TEXT || opcode == OP_BINARY) messageOp = opcode;
			else if (opcode != 0) continue;
			message.write(payload, 0, payload.length);
			if ((b0 & 0x80) != 0) {
				if (messageOp == OP_TEXT) client.onMessage(new String(message.toByteArray(), StandardCharsets.UTF_8));
				else client.onMessage(message.toByteArray());
				message.reset();
			}
		}
	}
}
