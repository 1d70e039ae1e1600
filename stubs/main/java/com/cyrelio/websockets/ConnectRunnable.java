package com.cyrelio.websockets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;

/**
 * Part of the KAER SDK's websocket client (vendor code, not to be had here): connects to the
 * client's URI (ws or wss), makes the opening handshake, checks the server's accept key, then
 * reads its frames until the link ends.
 */
class ConnectRunnable implements Runnable {
	private final WebSocketClient client;

	ConnectRunnable(WebSocketClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		try {
			URI uri = client.uri;
			boolean secure = "wss".equals(uri.getScheme());
			int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
			String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
			if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
			Socket socket = secure ? client.createSslSocketFactory().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
			client.socket = socket;
			String key = client.generateKey();
			StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Host: " + uri.getHost() + "\r\nSec-WebSocket-Key: " + key + "\r\nSec-WebSocket-Version: 13\r\n");
			if (client.headers != null) for (Object h : client.headers) request.append(h).append("\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			HybiParser.WsDataInputStream in = new HybiParser.WsDataInputStream(socket.getInputStream());
			String status = line(in);
			if (status == null || !status.contains(" 101 ")) throw new IOException("handshake refused: " + status);
			boolean accepted = false;
			for (String l; (l = line(in)) != null && !l.isEmpty(); ) {
				Header h = client.parseHeader(l);
				if ("Sec-WebSocket-Accept".equalsIgnoreCase(h.getName())) accepted = client.computeAcceptKey(key).equals(h.getValue().trim());
			}
			if (!accepted) throw new IOException("wrong accept key");
			client.onOpen();
			client.parser.start(in);
		} catch (Exception e) {
			client.onError(e);
		}
	}

	private static String line(HybiParser.WsDataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1; ) {
			if (c == '\n') return b.toString("UTF-8");
			if (c != '\r') b.write(c);
		}
		return null;
	}
}
