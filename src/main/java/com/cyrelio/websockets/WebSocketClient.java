/*
 * Runs a WebSocket client connection on Android and sends its events to the caller's Handler as
 * Messages with the codes ONOPEN to ONERROR. connect() starts a separate thread running
 * ConnectRunnable with this client. Outgoing data is framed by HybiParser and written on a
 * dedicated HandlerThread, and close() runs on that same thread, so socket I/O stays off the
 * caller's thread. The socket field is the shared state: it is non-null while open and nulled by
 * close. Helpers build the handshake key and compute the expected accept key, and parse status
 * lines and headers.
 */
package com.cyrelio.websockets;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineParser;

public class WebSocketClient {
	/**
	 * Message "what" codes sent to callbackHandler; the message methods pass the String or byte[]
	 * payload, or the Exception, as the Message obj.
	 */
	public static final int ONERROR = 34;
	public static final int ONMESSAGE = 35;
	public static final int ONCLOSE = 33;
	public static final int ONOPEN = 32;
    /**
     * Static, so setTrustManagers on any instance changes what createSslSocketFactory uses for
     * every client; null leaves SSLContext with its default trust.
     */
    private static TrustManager[] trustManagers;
    URI uri;
    Handler callbackHandler;
    Socket socket;
    private Thread thread;
    private HandlerThread workerThread;
    private Handler workerHandler;
    HybiParser parser;
    List headers;
    /**
     * Held around each socket write in writeBytes.
     */
    final Object lock = new Object();

    public WebSocketClient(URI uri, Handler callbackHandler, List headers) {
        this.uri = uri;
        this.callbackHandler = callbackHandler;
        this.headers = headers;
        parser = new HybiParser(this);
        // The worker thread is started here so writeBytes and close can post tasks straight away;
        // it keeps running until onClose quits it.
        workerThread = new HandlerThread("websocket-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        LogUtils.i("URI = " + uri);
    }

    /**
     * 16 random bytes Base64-encode to 24 characters; trim removes the line break that
     * Base64.DEFAULT appends.
     */
    final String generateKey() {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (Math.random() * 256);
        }
        String value = Base64.encodeToString(key, Base64.DEFAULT);
        return value.trim();
    }

    /**
     * Reads one byte at a time up to '\n' and drops every '\r', so "HTTP/1.1 101\r\n" gives
     * "HTTP/1.1 101". It returns null on immediate end of stream, or if the stream ends before a
     * newline, and then discards the partial text.
     */
    private String readLine(HybiParser.WsDataInputStream inputStream) throws IOException {
        int readChar = inputStream.read();
        if (readChar == -1)
            return null;
        StringBuilder string = new StringBuilder("");
        while (readChar != -1) {

            if (readChar == '\n')
                return string.toString();

            if (readChar != '\r') {
                string.append((char) readChar);
            }
            readChar = inputStream.read();
        }
        return null;
    }

    private StatusLine parseStatusLine(String reason) {
        // Null or empty input gives null instead of reaching the parser.
        if (TextUtils.isEmpty(reason)) {
            return null;
        }
        BasicLineParser lineParser = new BasicLineParser();
        return lineParser.parseStatusLine(reason, lineParser);
    }

    final SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom make the context use its defaults.
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    final Header parseHeader(String responseBuffer) {
        BasicLineParser lineParser = new BasicLineParser();
        return lineParser.parseHeader(responseBuffer, lineParser);
    }

    // Sec-WebSocket-Accept value expected for the given key
    final String computeAcceptKey(String key) {
        try {
            MessageDigest sh1 = MessageDigest.getInstance("SHA-1");
            // The client key is joined with the fixed WebSocket GUID and then hashed; the 20-byte
            // SHA-1 digest encodes to 28 Base64 characters, and trim drops the trailing newline.
            sh1.update((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes());
            return Base64.encodeToString(sh1.digest(), Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Posting to the worker means the caller never blocks on socket output. If socket is null, the
     * data is dropped silently. Write failures are only logged and are not passed to onError.
     */
    void writeBytes(final byte[] byteData) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                	try {
                		if(socket != null)
                			socket.getOutputStream().write(byteData);
        			} catch (Throwable e) {
        				LogUtils.e("输出流写入数据异常: ", e);
        			}
                }
            }
        });
    }
    /**
     * The null check is repeated inside the task because the socket may already have been closed
     * between posting and running. A failed close is reported through onError, but socket is still
     * set to null afterwards.
     */
    public void close() {
        if (socket != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == null)
                        return;
                    try {
                        socket.close();
                    }
                    catch (Exception e) {
                        onError(e);
                    }
                    socket = null;
                }
            });
        }
    }
    public void connect() {
        // While the previous connect thread is alive, further calls do nothing, so two connections
        // cannot be opened at once.
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new ConnectRunnable(this));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }
    public Handler getHandler() {
        return callbackHandler;
    }
    public boolean isOpen() {
        return socket != null;
    }

    public void onClose(int code, String reason) {
    	// The close code and reason are not included in the Message.
    	callbackHandler.obtainMessage(ONCLOSE).sendToTarget();
        if (workerThread != null) {
        	// quitSafely lets the writes and closes already queued run first, and then stops the
        	// worker looper.
        	workerThread.quitSafely();
        	workerThread = null;
        }
    }

    public void onError(Exception error) {
    	callbackHandler.obtainMessage(ONERROR, error).sendToTarget();
    }

    public void onMessage(String message) {
    	callbackHandler.obtainMessage(ONMESSAGE, message).sendToTarget();
    }

    public void onMessage(byte[] data) {
    	callbackHandler.obtainMessage(ONMESSAGE, data).sendToTarget();
    }
    public void onOpen() {
    	callbackHandler.obtainMessage(ONOPEN).sendToTarget();
    }

    public void send(String data) {
        writeBytes(parser.frame(data));
    }

    public void send( final byte[] data) {
        writeBytes(parser.frame(data));
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
    	WebSocketClient.trustManagers = trustManagers;
    }

}
