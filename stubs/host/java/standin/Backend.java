package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend: HTTP on 127.0.0.1 at the port the run gives (0 picks a free
 * one), serving the files of a data folder (stubs/host/backend) under /app. The start-up request
 * (/app/adaptor/initializeAppAndroid.shtml) is answered from the answer file the run chooses
 * (init-main.json, init-login.json, or its own), with ${base} replaced by this server's /app URL,
 * and a new session cookie. Other files are served as they are, honouring Range unless
 * ignoreRange is set; failNext makes the next request fail (500).
 */
public class Backend implements AutoCloseable {
	public static final File DATA = new File("stubs/host/backend");
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public volatile String answerFile = "init-main.json";
	public volatile boolean failNext;
	public volatile boolean ignoreRange;
	private final ServerSocket server;
	private final File data;

	public Backend(int port, File data) throws IOException {
		this.data = data;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "backend");
		t.setDaemon(true);
		t.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/app";
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] line = in.readLine().split(" ");
			String range = null;
			for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
				if (h.toLowerCase().startsWith("range:")) range = h.substring(6).trim();
			}
			String uri = line[1];
			requests.add(line[0] + " " + uri + (range == null ? "" : " Range:" + range));
			respond(socket.getOutputStream(), uri.split("\\?")[0], range);
		} catch (IOException | RuntimeException e) {
			// the app hung up
		}
	}

	private void respond(OutputStream out, String uriPath, String range) throws IOException {
		if (failNext || !uriPath.startsWith("/app/")) {
			failNext = false;
			send(out, "500 Internal Server Error", "text/plain", "", "failed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String path = uriPath.substring("/app".length());
		if (path.equals("/adaptor/initializeAppAndroid.shtml")) {
			String json = new String(Files.readAllBytes(new File(data, answerFile).toPath()), StandardCharsets.UTF_8);
			send(out, "200 OK", "application/json", "Set-Cookie: JSESSIONID=" + UUID.randomUUID() + "; Path=/\r\n",
					json.replace("${base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(data, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			send(out, "404 Not Found", "text/plain", "", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
		if (range != null && range.startsWith("bytes=") && !ignoreRange) {
			// Only the start of the range is read, and the body always runs to the end of the
			// file. A closed range such as bytes=0-99 gets everything from 0 onward, where HTTP
			// would send just bytes 0 to 99.
			int from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), body.length);
			send(out, "206 Partial Content", type, "Content-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length + "\r\n",
					Arrays.copyOfRange(body, from, body.length));
		} else {
			send(out, "200 OK", type, "", body);
		}
	}

	private static void send(OutputStream out, String status, String type, String headers, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n" + headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
