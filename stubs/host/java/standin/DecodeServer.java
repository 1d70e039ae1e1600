package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the U53 reader's decode server: TCP on 127.0.0.1 at the port the run gives. A
 * frame is escaped between 0x7E flags (0x7D 0x5E / 0x7D 0x5D); inside, its length (2 bytes,
 * little-endian), the ICCID (8), frame type, version, command type and flag, then items (length
 * with its 4 header bytes, tag low byte first, value). It opens the card data of item 0102,
 * reads the card's fields and answers them as items 0201-0209 with result 00, or result 01 when
 * the data is not a card's.
 */
public class DecodeServer implements AutoCloseable {
	private static final int[] WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};
	private final ServerSocket server;

	public DecodeServer(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "decode server");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				byte[] request = unescape(s.getInputStream());
				s.getOutputStream().write(escape(answer(request)));
				s.getOutputStream().flush();
			} catch (IOException e) {
				// the listener closed, or the app hung up
			}
		}
	}

	private static byte[] answer(byte[] req) {
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		int result = 1;
		byte[] card = null;
		for (int pos = 14; pos + 4 <= req.length; ) {
			int len = (req[pos] & 0xFF) | ((req[pos + 1] & 0xFF) << 8);
			if (len < 4 || pos + len > req.length) break;
			if (req[pos + 2] == 0x02 && req[pos + 3] == 0x01) {
				card = new byte[len - 4];
				System.arraycopy(req, pos + 4, card, 0, len - 4);
			}
			pos += len;
		}
		String[] f = card == null ? null : fields(U53Reader.crypt(card));
		if (f != null) {
			result = 0;
			String[] values = {f[0], "1".equals(f[1]) ? "男" : "女", nation(f[2]), f[3], f[4], f[5], f[6], f[7] + "-" + f[8]};
			for (int i = 0; i < values.length; i++) item(items, i + 1, values[i].getBytes(StandardCharsets.UTF_8));
			byte[] open = U53Reader.crypt(card);
			int textLen = ((open[0] & 0xFF) << 8) | (open[1] & 0xFF);
			byte[] photo = new byte[open.length - 4 - textLen];
			System.arraycopy(open, 4 + textLen, photo, 0, photo.length);
			item(items, 9, photo);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int total = 16 + items.size();
		out.write(total);
		out.write(total >> 8);
		out.write(req, 2, 10);
		out.write(req[12]);
		out.write(req[13]);
		out.write(0);
		out.write(result);
		out.write(items.toByteArray(), 0, items.size());
		return out.toByteArray();
	}

	private static void item(ByteArrayOutputStream out, int field, byte[] value) {
		int len = value.length + 4;
		out.write(len);
		out.write(len >> 8);
		out.write(field);
		out.write(0x02);
		out.write(value, 0, value.length);
	}

	private static String[] fields(byte[] data) {
		if (data.length < 4) return null;
		int textLen = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		if (textLen != 256 || data.length < 4 + textLen) return null;
		String[] f = new String[WIDTHS.length];
		for (int i = 0, pos = 4; i < WIDTHS.length; pos += WIDTHS[i++]) {
			f[i] = new String(data, pos, WIDTHS[i], StandardCharsets.UTF_16LE).trim();
		}
		return f;
	}

	private static final String[] NATIONS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜"};

	private static String nation(String code) {
		int n = Integer.parseInt(code);
		return n >= 1 && n <= NATIONS.length ? NATIONS[n - 1] : "其他";
	}

	private static byte[] unescape(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != 0x7E) if (b < 0) throw new IOException("no frame");
		while ((b = in.read()) != 0x7E) {
			if (b < 0) throw new IOException("frame cut off");
			out.write(b == 0x7D ? in.read() ^ 0x20 : b);
		}
		return out.toByteArray();
	}

	private static byte[] escape(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		for (byte x : body) {
			int b = x & 0xFF;
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b ^ 0x20);
			} else {
				out.write(b);
			}
		}
		out.write(0x7E);
		return out.toByteArray();
	}
}
