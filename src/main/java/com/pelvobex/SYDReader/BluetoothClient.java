/*
 * Wraps a Bluetooth RFCOMM serial link to one remote device on Android. Discovery registers a
 * broadcast receiver, a device is chosen by object or MAC address, and connectDevice or
 * connectPhone opens the socket and starts a receive thread. Incoming bytes go through
 * writeToBuffer into a 4096-byte ring buffer, and recv and recvRfid drain it one byte at a time
 * under the same lock. send writes to the socket and first reconnects when not connected, and
 * procBlueRfid pairs a send with a framed reply. Failures close the streams and socket through
 * closeDevice and leave text in errorMsg.
 */
package com.pelvobex.SYDReader;

import com.pelvobex.bluetooth.BluetoothListener;
import com.pelvobex.bluetooth.Commen;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothClient {

	/**
	 * Static, so every instance shares the default adapter.
	 */
	public static BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
	private Context context = null;
	BluetoothListener discoveryListener = null;
	public final String DEVICE_REQUEST_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
	boolean connected = false;
	private boolean deviceExist = false;
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private int recLen;
	DataListener listener;
	Handler handler = null;
	private OutputStream outputStream = null;
	InputStream inputStream = null;
	private String errorMsg = "";
	boolean disconnected = false;

	public static final boolean LOG_ON_OFF = false;
	final private static byte[] IDLE_PATTERN =
			{0x55,0x55,0x55,0x55,0x55,0x55,0x55,0x55};							// 空闲字符串

	private final BroadcastReceiver receiver = new DiscoveryReceiver(this);
	/**
	 * Ring buffer: writePos and readPos wrap modulo 4096, and bufferedCount counts unread bytes,
	 * so the buffer is full at 4096 and empty at 0.
	 */
	byte[] rxBuffer=new byte[4096];
	byte[] smallBuffer=new byte[11];
	int pendingLength=0;
	/**
	 * Only the write lock is ever taken, by reader and writer alike, because both change the
	 * positions and the count.
	 */
	ReentrantReadWriteLock rxLock=new ReentrantReadWriteLock();
	int writePos;
	private int readPos;
	int bufferedCount;
	boolean running;
	private void startReceiveThread()
	{
		
		String s="启动蓝牙数据接收线程...";
		Logger.verbose("BluetoothClient", s);
		new ReceiveThread(this).start();
	}
	void writeToBuffer(byte data)		// 写入一个字节到接收缓冲
	{
		rxLock.writeLock().lock();
		// When the buffer is full the new byte is dropped and logged, and the older unread bytes
		// are kept.
		if(bufferedCount>=4096)
		{
			Logger.error("BluetoothClient", "蓝牙接收缓冲溢出!");
			rxLock.writeLock().unlock();
		}
		else
		{
			rxBuffer[writePos++]=data;
			// Wraps the index, e.g. writing at 4095 leaves writePos at 4096, which becomes 0.
			writePos%=4096;
			bufferedCount++;
			rxLock.writeLock().unlock();
		}
	}
	/**
	 * Copies one byte into bBuffer[0], so bBuffer needs a length of at least 1; returns false and
	 * leaves it untouched when the buffer is empty.
	 */
	private boolean readFromBuffer(byte[] bBuffer)		// 读出一个字节
	{
		boolean bReaded=false;
		rxLock.writeLock().lock();
		if(bufferedCount==0)
			rxLock.writeLock().unlock();
		else
		{
			bBuffer[0]=rxBuffer[readPos++];
			readPos%=4096;
			bReaded=true;
			bufferedCount--;
			rxLock.writeLock().unlock();
		}
		return bReaded;
	}
	void clearDisconnected()
	{
		disconnected=false;
	}
	/**
	 * Sends the handler a message with what -6 and entry 5 of the ConsantHelper tables, then
	 * closes the socket.
	 */
	void onConnectionLost()
	{
		disconnected=true;
		connected=false;
		if(handler!=null)
		{
			Message message=handler.obtainMessage();
			message.what=-6;
			message.arg1=ConsantHelper.ERROR_NUM[5];
			message.obj=ConsantHelper.ERROR_DESC[5];
			handler.sendMessage(message);
		}
		closeDevice();
	}
	public BluetoothClient()
	{
	}
	public BluetoothClient(DataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * context is cleared after unregistering, so a second call skips unregisterReceiver.
	 */
	public void cancelDiscovery() {
		if(context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
		if (mBlueAdapter.isDiscovering())
			mBlueAdapter.cancelDiscovery();
	}

	/**
	 * Does nothing while socket is null. Each close sits in its own try, so a failing stream does
	 * not stop the later closes.
	 */
	public void closeDevice() {
		if (socket != null) {
			this.disconnected = true;
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.connected = false;

		}
	}

	/**
	 * device must be set first; otherwise the exception is caught and reported as a connection
	 * failure. The UUID is the standard Serial Port Profile UUID.
	 */
	public boolean connectDevice() {
		try {
			if (mBlueAdapter.isDiscovering()) {
				Logger.info("BluetoothClient", "取消搜索蓝牙!");
				mBlueAdapter.cancelDiscovery();
			}
			Logger.verbose("BluetoothClient", "开始连接蓝牙...");
			socket = device.createRfcommSocketToServiceRecord(UUID
					.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			this.connected = true;
			Logger.info("BluetoothClient", "蓝牙连接成功!");
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			// Empties the ring buffer before the receive thread starts, so bytes from an earlier
			// session are not read as part of the next reply.
			rxbuf_clear();
			startReceiveThread();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeDevice();
			this.errorMsg = ("蓝牙连接失败, 错误信息: " + e.toString());
			Logger.error("BluetoothClient", this.errorMsg);
		}
		return false;
	}

	/**
	 * Unlike connectDevice, a failure whose message contains "socket might closed or timeout" is
	 * retried through createRfcommSocket on channel 1 via reflection. The ring buffer is not
	 * cleared here.
	 */
	public boolean connectPhone() {
		try {
			if (mBlueAdapter.isDiscovering()) {
				Logger.info("BluetoothClient", "取消搜索蓝牙!");
				mBlueAdapter.cancelDiscovery();
			}
			Logger.verbose("BluetoothClient", "开始连接蓝牙...");
			socket = device.createRfcommSocketToServiceRecord(UUID
					.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			socket.connect();
			connected = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = e.getMessage();
			if ((TextUtils.isEmpty(errorMsg))
					|| (!errorMsg.contains("socket might closed or timeout"))) {
				closeDevice();
				return false;
			}
			Logger.verbose("BluetoothClient", "反射方式连接蓝牙...");
			try {
				socket.close();
				socket = null;
				Class<?>[] paramTypes = new Class[] { Integer.TYPE };
				Method m = device.getClass().getMethod("createRfcommSocket", paramTypes);
				Object[] params = { Integer.valueOf(1) };
				socket = ((BluetoothSocket) m.invoke(device, params));
				socket.connect();
			} catch (Exception e1) {
				e1.printStackTrace();
				closeDevice();
				return false;
			}
		}
		try {
			Logger.info("BluetoothClient", "蓝牙连接成功!");
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			startReceiveThread();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeDevice();
		}

		return false;
	}

	/**
	 * Like the getters below, this needs device to be set.
	 */
	public boolean equalsMac(String mac) {
		return this.device.getAddress().equals(mac);
	}

	public boolean getBluetoothEnabled() {
		return mBlueAdapter.isEnabled();
	}

	public String getDeviceMac() {
		return this.device.getAddress();
	}

	public String getDeviceName() {
		return this.device.getName();
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}
	public BluetoothSocket getmBlueSocket() {
		return this.socket;
	}

	public DataListener getmListener() {
		return this.listener;
	}

	public int getmRec_len() {
		return this.recLen;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public boolean isDeviceExist() {
		return this.deviceExist;
	}
	
	/**
	 * Returns -1 when the send fails or throws, 0 on timeout, otherwise the frame length from
	 * recvRfid.
	 */
	public int procBlueRfid(byte[] cmdBuf, byte[] recvBuf, int timeout) {
		int ret = -1;
		try {
			if (send(cmdBuf))
				ret = recvRfid(recvBuf, timeout);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Waits 500 ms between closing and reconnecting.
	 */
	public boolean reconnect() {
		try {
			Logger.verbose("BluetoothClient", "蓝牙正在重连...");
			closeDevice();
			SystemClock.sleep(500L);
			if (connectDevice()) {
				Logger.info("BluetoothClient", "蓝牙重连成功!");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorMsg = "蓝牙重连失败!";
			Logger.error("BluetoothClient", this.errorMsg);
		}
		return false;
	}

	public boolean recv(byte[] buffer) {
		return readFromBuffer(buffer);
	}

	/**
	 * Frame: 0x04 header, 2-byte little-endian length j, then j payload bytes, then 0x06, for j +
	 * 4 bytes in all. Example: 04 03 00 a b c 06 gives j = 3 and returns 7. buffer must
	 * hold a whole frame. timeoutMs is the timeout in milliseconds.
	 */
	public int recvRfid(byte[] buffer, int timeoutMs) {
		int i = 0;
		long deadline = timeoutMs + SystemClock.uptimeMillis();
		byte[] oneByte = new byte[1];
		int retVal = 0;
		// While the buffer is empty the loop sleeps 1 ms and polls again until the deadline
		// passes.
		while (deadline >= SystemClock.uptimeMillis()) {
			if (!readFromBuffer(oneByte)) {
				SystemClock.sleep(1L);
				continue;
			}
			// retVal 0 means the loop is still looking for the 0x04 header, and any byte before it
			// is discarded.
			if (retVal == 0) {
				if (oneByte[0] == 4) {
					Logger.debug("BluetoothClient", "接收到包头");
					buffer[i] = oneByte[0];
					retVal = 1;
					i++;
				}
				continue;
			}
			// On overflow the partial frame is dropped; the current byte starts a new frame only
			// if it is a header.
			if (i >= buffer.length) {
				Logger.debug("BluetoothClient", "接收数据超出缓冲长度, 重新查找包头");
				i = 0;
				retVal = 0;
				if (oneByte[0] == 4) {
					buffer[i] = oneByte[0];
					retVal = 1;
					i++;
				}
				continue;
			}
			buffer[i++] = oneByte[0];
			if (oneByte[0] == 6) {
				Logger.debug("BluetoothClient", "接收到包尾");
				// i > 3 makes sure both length bytes at indexes 1 and 2 have arrived.
				if (i > 3) {
					int j = (buffer[1] & 0xFF) + (buffer[2] & 0xFF)
							* 256;
					// On a mismatch the bytes are kept and collecting continues, so a 0x06 inside
					// the payload does not end the frame: for 04 02 00 06 x 06, the first 06 gives
					// i = 4 against 6, and the second gives i = 6 and returns 6.
					if (i != j + 4) {
						Logger.debug("BluetoothClient", "长度不正确n" + "TempPos " + i
								+ "nFrameLen = " + j);
						continue;
					}
					return i;
				}
			}
		}
		Logger.info("", "接收蓝牙RFID数据超时...");
		// Returns 0 on timeout, and any partial frame is lost.
		return 0;
	}

	public void rxbuf_clear()
	{
		rxLock.writeLock().lock();
		// Discards any unread bytes.
		writePos=readPos=bufferedCount=0;
		rxLock.writeLock().unlock();
	}
	public boolean send(byte[] sendData) {
		return send(sendData, 0, sendData.length);
	}

	public boolean send(byte[] data, int offset, int length) {
		boolean flag = false;

		try {
			// When not connected, reconnect closes the socket and calls connectDevice before the
			// write.
			if (connected || reconnect()) {
				Logger.info("蓝牙发送", "蓝牙发送");
				Commen.printhax(data, length, "蓝牙发送", 'v');
				this.outputStream.write(data, offset, length);
				outputStream.flush();
				Logger.info("BluetoothClient", "蓝牙数据发送成功!");
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Closing sets connected to false, so the next send tries to reconnect.
			closeDevice();
			this.errorMsg = ("蓝牙发送失败, 错误信息: " + e.toString());
		}
		return flag;
	}
	
	public void setBluetoothEnabled(boolean enabled) {
		if (enabled) {
			mBlueAdapter.enable();
		} else {
			mBlueAdapter.disable();
		}
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
		this.deviceExist = true;
	}

	public boolean setDevice(String macAddr) {
		boolean res = false;
		// getRemoteDevice throws IllegalArgumentException for an invalid address; that exception
		// is not caught here.
		device = mBlueAdapter.getRemoteDevice(macAddr);
		if(device == null) {
			deviceExist = false;
		} else {
			this.deviceExist = true;
			res = true;
		}
		return res;
	}

	public void setmBlueSocket(BluetoothSocket socket) {
		this.socket = socket;
	}

	public void setmHandler(Handler handler) {
		this.handler = handler;
	}

	public void setmListener(DataListener dataListener) {
		this.listener = dataListener;
	}

	public void setmRec_len(int recLen) {
		this.recLen = recLen;
	}

	/**
	 * 开始搜索蓝牙
	 */
	public void startDiscovery(Context context, BluetoothListener discoveryListener) {
		this.context = context;
		this.discoveryListener = discoveryListener;
		// The same receiver is registered once per filter (state change, device found, discovery
		// finished, pairing request), and cancelDiscovery removes it with a single unregister.
		IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.context.registerReceiver(receiver, intentFilter);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.context.registerReceiver(receiver, filter);

		IntentFilter filter2 = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		this.context.registerReceiver(receiver, filter2);

		IntentFilter filter3 = new IntentFilter(DEVICE_REQUEST_PAIRING);
		this.context.registerReceiver(receiver, filter3);
		mBlueAdapter.startDiscovery();
	}

}
