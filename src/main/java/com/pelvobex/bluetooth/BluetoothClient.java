/*
 * Manages one classic Bluetooth serial link to a printer or payment terminal and turns its byte
 * stream into request/reply exchanges. Discovery reports found devices through a
 * BluetoothListener, setDevice picks the target, and connectDevice opens an RFCOMM socket and
 * starts a reader thread. That thread pushes every received byte into a lock-guarded 4096-byte
 * ring buffer. send clears that buffer before writing, and recvPrinter or recvMispos then drain it
 * byte by byte until a complete STX…ETX frame arrives or the timeout passes. The optional Handler
 * gets message 1 when the link comes up and 0 whenever it drops.
 */
package com.pelvobex.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BluetoothClient implements CommucationInterface {
	/**
	 * Shared by every instance; its methods are called without a null check.
	 */
	public static BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
	private Context mContext = null;
	private BluetoothListener mBluetoothListener = null;
	/**
	 * Receives empty message 1 on connect and 0 on every disconnect or read failure.
	 */
	private Handler mConnectedHandler = null;
	private static final String BLUETOOTH_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	public final String DEVICE_REQUEST_PAIRING = "android.bluetooth.device.action.PAIRING_REQUEST";
	public boolean mIsConnected = false;
	private boolean mHasDevice = false;
	private BluetoothDevice mBlueDevice = null;
	private BluetoothSocket mBlueSocket = null;
	private OutputStream mSendFd = null;
	private InputStream mRecvFd = null;
	private String sErrMsg = "";
	/**
	 * Set by closeDevice before it closes the streams, so the reader thread's resulting exception
	 * takes the quiet exit path instead of calling closeDevice again.
	 */
	private boolean mReadExit = false;
	private static final int RXBUF_MAX_SIZE = 4096;
	private byte[] mRxBuf = new byte[RXBUF_MAX_SIZE];
	/**
	 * Ring buffer state: bytes are written at mRxBufInIdx and read at mRxBufOutIdx, both wrapping
	 * modulo RXBUF_MAX_SIZE, and mRxBufCnt (0..4096) tells full from empty when the indices are
	 * equal.
	 */
	private int mRxBufInIdx, mRxBufOutIdx, mRxBufCnt;
	private ReentrantReadWriteLock mRxLock = new ReentrantReadWriteLock();
	private static final byte STX_PRINTER = 0x04;
	private static final byte ETX_PRINTER = 0x06;
	private static final byte STX_MISPOS = 0x04;
	private static final byte ETX_MISPOS = 0x06;

	public BluetoothClient() {
		super();
	}

	/**
	 * 获得蓝牙适配器是否打开.
	 *
	 * @return 打开:true 关闭:false
	 */
	public boolean getBluetoothEnabled() {
		return mBlueAdapter.isEnabled();
	}

	/**
	 * 打开或关闭蓝牙.
	 *
	 * @param status true or false
	 */
	public void setBluetoothEnabled(boolean status) {
		if (status) {
			mBlueAdapter.enable();
		} else {
			mBlueAdapter.disable();
		}
	}

	/**
	 * @param context: 活动句柄
	 * @param listener: 蓝牙事件监听
	 */
	public void startDiscovery(final Context context, final BluetoothListener listener) {
		// The same receiver is registered under four filters, and the single unregisterReceiver in
		// cancelDiscovery drops all of them. Call cancelDiscovery before calling this again.
		mContext = context;
		mBluetoothListener = listener;
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		filter = new IntentFilter(DEVICE_REQUEST_PAIRING);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		mBlueAdapter.startDiscovery();
	}

	public void cancelDiscovery() {
		if (mContext != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			mContext = null;
		}
		if (mBlueAdapter.isDiscovering()) {
			mBlueAdapter.cancelDiscovery();
		}
		mBluetoothListener = null;
	}

	/**
	 * 设定指定的蓝牙设备.
	 *
	 * @param device to be used
	 */
	public void setDevice(BluetoothDevice device) {
		mBlueDevice = device;
		mHasDevice = true;
	}

	/**
	 * 根据指定的蓝牙Mac地址, 设置蓝牙设备.
	 *
	 * @param mac MAC address to be used
	 * @return set successfully: true else false
	 */
	public boolean setDevice(String mac) {
		// getRemoteDevice throws IllegalArgumentException for a malformed address instead of
		// returning null.
		boolean result = false;
		mBlueDevice = mBlueAdapter.getRemoteDevice(mac);
		if (mBlueDevice == null) {
			mHasDevice = false;
		} else {
			mHasDevice = true;
			result = true;
		}
		return result;
	}

	public Handler getConnectedHandler() {
		return mConnectedHandler;
	}

	public void setConnectedHandler(Handler mConnectedHandler) {
		this.mConnectedHandler = mConnectedHandler;
	}

	/**
	 * 指定的蓝牙设备是否存在?
	 */
	public boolean isDeviceExist() {
		return mHasDevice;
	}

	/**
	 * 通过MAC地址验证蓝牙设备是否一致?
	 */
	public boolean equalsMac(String blueMac) {
		// These device accessors need setDevice to have been called first, because mBlueDevice
		// starts as null.
		return mBlueDevice.getAddress().equals(blueMac);
	}

	/**
	 * 得到蓝牙设备名称.
	 */
	public String getDeviceName() {
		return mBlueDevice.getName();
	}

	/**
	 * 得到蓝牙设备MAC地址.
	 */
	public String getDeviceMac() {
		return mBlueDevice.getAddress();
	}

	/**
	 * 获得错误信息.
	 */
	public String getErrorMsg() {
		return sErrMsg;
	}

	/**
	 * 连接选定的蓝牙设备(模块).
	 *
	 * @return 连接成功:true 失败:false
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public boolean connectDevice() {
		if (mBlueAdapter.isDiscovering()) {
			Log.e("", "取消搜索蓝牙...");
			mBlueAdapter.cancelDiscovery();
		}
		Log.e("", "开始连接蓝牙...");
		// 先尝试使用免配对的无界面连接
		boolean connectOk = false;
		try {
			// The insecure socket is tried first so that no pairing dialog appears. Its failure is
			// silent, and only the secure fallback's failure is reported through sErrMsg.
			mBlueSocket = mBlueDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(BLUETOOTH_UUID));
			mBlueSocket.connect();
			connectOk = true;
		} catch (IOException e) {
			closeSocketQuietly();
		}
		// 尝试使用一般的连接
		if (!connectOk) {
			try {
				mBlueSocket = mBlueDevice.createRfcommSocketToServiceRecord(UUID.fromString(BLUETOOTH_UUID));
				mBlueSocket.connect();
			} catch (IOException e) {
				e.printStackTrace();
				closeSocketQuietly();
				sErrMsg = "Blue connect failed, err: " + e.toString();
				return false;
			}
		}
		// The connected flag and message 1 are sent before the streams are fetched, so a stream
		// failure below has to undo both.
		mIsConnected = true;
		if (mConnectedHandler != null) {
			mConnectedHandler.sendEmptyMessage(1);
		}
		try {
			mSendFd = mBlueSocket.getOutputStream();
			mRecvFd = mBlueSocket.getInputStream();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			mIsConnected = false;
			if (mConnectedHandler != null) {
				mConnectedHandler.sendEmptyMessage(0);
			}
			try {
				mBlueSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		Log.e("", "启动蓝牙数据接收线程...");
		// Captured so that this thread stops once a later connection has replaced mRecvFd with its
		// own stream.
		final InputStream linkRecvFd = mRecvFd;
		new Thread() {
			@Override
			public void run() {
				byte[] szTemp = new byte[1024];
				int nBytesRead, nIndex, av;
				mReadExit = false;
				Log.i("", "蓝牙接收线程启动成功...");
				while (true) {
					try {
						// Null once the link is closed, which ends the thread below. A newer
						// link's stream is read by that link's own thread.
						InputStream recvFd = mRecvFd;
						if (recvFd != null && recvFd != linkRecvFd) break;
						// Polls available() with 100 ms sleeps instead of blocking in read, so the
						// loop re-checks mRecvFd about ten times a second.
						av = recvFd.available();
						if (av <= 0) {
							SystemClock.sleep(100);
						} else {
							// Caps a read at the 1024-byte scratch array; any remainder is taken
							// on the next pass.
							if (av >= szTemp.length) av = szTemp.length;
							nBytesRead = recvFd.read(szTemp, 0, av);
							if (nBytesRead > 0) {
								Commen.printhax(szTemp, nBytesRead, "蓝牙接收", 'i');
								for (nIndex = 0; nIndex < nBytesRead; ++nIndex) {
									rxbuf_putchar(szTemp[nIndex]);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mIsConnected = false;
						if (mConnectedHandler != null) {
							mConnectedHandler.sendEmptyMessage(0);
						}
						if (mReadExit) {
							mReadExit = false;
							Log.i("", "蓝牙接收线程退出!");
						} else {
							Log.e("", "蓝牙接收线程发生异常!");
							// An unexpected read failure closes the whole link, so the next send
							// will reconnect.
							closeDevice();
						}
						break;
					}
				}
			}
		}.start();
		return true;
	}

	/**
	 * Alternative connect that uses only the secure socket and a reader that blocks in read(). Any
	 * failure along the way closes the device and returns false.
	 */
	public boolean connectDeviceBak() {
		boolean result = true;
		try {
			if (mBlueAdapter.isDiscovering()) {
				Log.e("", "取消搜索蓝牙...");
				mBlueAdapter.cancelDiscovery();
			}
			Log.e("", "开始连接蓝牙...");
			Integer.parseInt(Build.VERSION.SDK);
			mBlueSocket = mBlueDevice.createRfcommSocketToServiceRecord(UUID.fromString(BLUETOOTH_UUID));
			mBlueSocket.connect();
			mIsConnected = true;
			if (mConnectedHandler != null) {
				mConnectedHandler.sendEmptyMessage(1);
			}
			mSendFd = mBlueSocket.getOutputStream();
			mRecvFd = mBlueSocket.getInputStream();
			Log.e("", "启动蓝牙数据接收线程...");
			new Thread() {
				@Override
				public void run() {
					byte[] szTemp = new byte[1024];
					int nBytesRead, nIndex;
					mReadExit = false;
					Log.i("", "蓝牙接收线程启动成功...");
					while (true) {
						try {
							nBytesRead = mRecvFd.read(szTemp, 0, szTemp.length);
							if (nBytesRead > 0) {
								Commen.printhax(szTemp, nBytesRead, "蓝牙接收", 'i');
								for (nIndex = 0; nIndex < nBytesRead; ++nIndex) {
									rxbuf_putchar(szTemp[nIndex]);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mIsConnected = false;
							if (mConnectedHandler != null) {
								mConnectedHandler.sendEmptyMessage(0);
							}
							if (mReadExit) {
								mReadExit = false;
								Log.i("", "蓝牙接收线程退出!");
							} else {
								Log.e("", "蓝牙接收线程发生异常!");
								closeDevice();
							}
							break;
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			closeDevice();
			sErrMsg = "Blue connect err: " + e.toString();
			Log.e("", "蓝牙连接失败!!!");
			result = false;
		}
		return result;
	}

	public void closeDevice() {
		if (mBlueSocket != null) {
			try {
				// Set before the streams are closed, because closing them makes the reader thread
				// throw.
				mReadExit = true;
				if (mSendFd != null) {
					mSendFd.close();
					mSendFd = null;
				}
				if (mRecvFd != null) {
					// Setting mRecvFd to null is also the signal that ends the polling reader
					// thread in connectDevice.
					mRecvFd.close();
					mRecvFd = null;
				}
				mBlueSocket.close();
				mBlueSocket = null;
				mIsConnected = false;
				if (mConnectedHandler != null) {
					mConnectedHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only releases the socket; the stream fields and mIsConnected are left as they are.
	 */
	private void closeSocketQuietly() {
		try {
			if (mBlueSocket != null) mBlueSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mBlueSocket = null;
	}

	public boolean reconnect() {
		try {
			closeDevice();
			// Runs connectDevice again against the last device that was set, which restarts a
			// reader thread.
			if (connectDevice()) {
				Log.i("", "Blue reconect ok!");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg = "Blue reconnect failed!";
			Log.e("", sErrMsg);
		}
		return false;
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (blueState) {
					case BluetoothAdapter.STATE_TURNING_ON:
						Log.d("oybq", "蓝牙正在打开...");
						break;
					case BluetoothAdapter.STATE_ON:
						Log.d("oybq", "蓝牙打开成功!");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						Log.d("oybq", "蓝牙正在关闭...");
						break;
					case BluetoothAdapter.STATE_OFF:
						Log.d("oybq", "蓝牙关闭成功!");
						break;
					default:
						break;
				}
			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d("oybq", "蓝牙设备: " + device.getName());
				if (device.getName() != null) {
					// A missing RSSI extra is reported as Short.MAX_VALUE. Devices without a name
					// are never passed to the listener.
					short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI, Short.MAX_VALUE);
					mBluetoothListener.onBluetoothDeviceFound(device, rssi);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				Log.d("oybq", "蓝牙搜索完成!");
				mBluetoothListener.onBluetoothDiscoveryFinished();
			} else if (action.equals(DEVICE_REQUEST_PAIRING)) {
				// 配对请求不做处理
			} else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
				int conn = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
				Log.d("oybq", "conn:" + conn);
			}
		}
	};

	/**
	 * Called from the reader thread; once 4096 unread bytes are held, new bytes are dropped rather
	 * than overwriting old ones. Example: at mRxBufInIdx 4095 the byte is stored and the index
	 * wraps to 0.
	 */
	private void rxbuf_putchar(byte tempchar) {
		mRxLock.writeLock().lock();
		if (mRxBufCnt >= RXBUF_MAX_SIZE) {
			Log.d("", "蓝牙接收缓冲溢出...");
			mRxLock.writeLock().unlock();
			return;
		}
		mRxBuf[mRxBufInIdx++] = tempchar;
		mRxBufInIdx %= RXBUF_MAX_SIZE;
		mRxBufCnt += 1;
		mRxLock.writeLock().unlock();
	}

	/**
	 * Returns false without waiting when the buffer is empty; the receive loops sleep and poll
	 * again.
	 */
	private boolean rxbuf_getchar(byte[] ochar) {
		boolean result = false;
		mRxLock.writeLock().lock();
		if (mRxBufCnt == 0) {
			mRxLock.writeLock().unlock();
		} else {
			ochar[0] = mRxBuf[mRxBufOutIdx++];
			mRxBufOutIdx %= RXBUF_MAX_SIZE;
			mRxBufCnt -= 1;
			mRxLock.writeLock().unlock();
			result = true;
		}
		return result;
	}

	private void rxbuf_clear() {
		mRxLock.writeLock().lock();
		mRxBufInIdx = mRxBufOutIdx = mRxBufCnt = 0;
		mRxLock.writeLock().unlock();
	}

	public boolean send(byte[] szSendArray) {
		return send(szSendArray, 0, szSendArray.length);
	}

	@Override
	public boolean send(byte[] szSendArray, int nOffset, int nLen) {
		boolean result = false;
		try {
			// When BlueMethod.mInitok is -1, nothing is sent and no reconnect is tried.
			if (BlueMethod.mInitok == -1) {
				Log.e("", "蓝牙连接主动断开, 发送失败！");
			} else {
				if (mIsConnected || reconnect()) {
					// Clears leftover received bytes so that the following receive only parses the
					// reply to this request.
					rxbuf_clear();
					Commen.printhax(szSendArray, nLen, "蓝牙发送", 'i');
					mSendFd.write(szSendArray, nOffset, nLen);
					mSendFd.flush();
					Log.d("", "蓝牙数据发送成功...");
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A write failure triggers one reconnect, but this call still returns false and the
			// caller must send again.
			reconnect();
			sErrMsg = "Blue send failed, err: " + e.toString();
		}
		return result;
	}

	// 针对蓝牙打印机而设
	public int recvPrinter(byte[] szRecvArray, int nTimeout) {
		long nTimer = SystemClock.uptimeMillis() + nTimeout;
		byte[] szTemp = new byte[1];
		boolean bFindHead = false;
		int nTempPos = 8; // 前8个字节将会被填入"UUUUUUUU"
		int nFrameLen;
		while (nTimer >= SystemClock.uptimeMillis()) {
			if (rxbuf_getchar(szTemp)) {
				// Bytes before the first STX are discarded.
				if (!bFindHead && szTemp[0] == STX_PRINTER && nTempPos < szRecvArray.length) {
					szRecvArray[nTempPos++] = szTemp[0];
					bFindHead = true;
				} else if (bFindHead) {
					// An overlong frame is dropped and the search restarts at the next STX.
					if (nTempPos >= szRecvArray.length) {
						Log.e("", "recv printer data too long!");
						bFindHead = false;
						nTempPos = 8;
						continue;
					}
					szRecvArray[nTempPos++] = szTemp[0];
					if (szTemp[0] == ETX_PRINTER) {
						// A little-endian length is read from the two bytes after STX. Example:
						// 0x03 0x00 gives 3, so the frame ends at position 15: 8 prefix bytes,
						// STX, 2 length bytes, 3 bytes and ETX.
						nFrameLen = (szRecvArray[9] & 0xFF) + ((szRecvArray[10] & 0xFF) << 8);
						int nAckLength = 12 + nFrameLen;
						// An ETX at any other position is kept as data and collection goes on.
						if (nTempPos == nAckLength) {
							System.arraycopy("UUUUUUUU".getBytes(), 0, szRecvArray, 0, 8);
							return nTempPos;
						}
					}
				}
			} else {
				// While the buffer is empty the loop sleeps 500 ms, so a reply can be noticed up
				// to half a second late and the timeout can be overrun by as much.
				SystemClock.sleep(500);
			}
		}
		Log.i("", "接收蓝牙打印机数据超时...");
		return 0;
	}

	@Override
	public int recvMispos(byte[] szRecvArray, int nTimeout) {
		long nTimer = SystemClock.uptimeMillis() + nTimeout;
		byte[] szTemp = new byte[1];
		boolean bFindHead = false;
		int nTempPos = 0;
		int nFrameLen;
		char crc;
		while (nTimer >= SystemClock.uptimeMillis()) {
			if (BlueMethod.mInitok == -1) {
				Log.e("", "蓝牙连接主动断开, 接收返回！");
				return 0;
			} else {
				if (rxbuf_getchar(szTemp)) {
					if (!bFindHead && szTemp[0] == STX_MISPOS && nTempPos < szRecvArray.length) { // 查找头字符
						szRecvArray[nTempPos++] = szTemp[0];
						bFindHead = true;
					} else if (bFindHead) {
						if (nTempPos >= szRecvArray.length) {
							Log.e("", "recv blue data too long!");
							bFindHead = false;
							nTempPos = 0;
							continue;
						}
						szRecvArray[nTempPos++] = szTemp[0];
						if (szTemp[0] == ETX_MISPOS) { // 找到尾字符表示一帧接收完毕
							// Total frame size is the little-endian length at bytes 1–2 plus 4.
							// Example: 0x05 0x00 means 9 bytes, so only an ETX arriving as the
							// ninth byte can complete the frame.
							nFrameLen = szRecvArray[1] & 0xFF;
							nFrameLen += (szRecvArray[2] & 0xFF) << 8;
							nFrameLen += 4;
							if (nTempPos == nFrameLen) {
								crc = CalcCrc.CalcCrcValue(szRecvArray, 1, 0, nFrameLen - 4);
								// The CRC is compared low byte first, at the third-last byte, then
								// the high byte at the second-last byte, just before ETX.
								if ((szRecvArray[nTempPos - 3] == (byte) (crc & 0xff))
										&& (szRecvArray[nTempPos - 2] == (byte) (crc >> 8 & 0xff))) {
									Log.d("", "recv blue data ok!");
									return nTempPos;
								} else {
									// After a CRC or length mismatch bFindHead stays set, so later
									// bytes are appended to the same frame rather than starting a
									// new search.
									Log.e("", "recv blue data crc illegal!");
								}
							} else {
								Log.e("", "recv blue data length illegal!");
							}
						}
					}
				} else {
					SystemClock.sleep(500);
				}
			}
		}
		Log.e("", "接收蓝牙打印机数据超时...");
		return 0;
	}

	// 发送蓝牙打印机数据并返回
	public int procBluePrinter(byte[] szSrcData, byte[] szDestData, int nTimeout) {
		// Returns -1 if sending failed, 0 if no valid reply came in time, or otherwise the frame
		// length reported by recvPrinter.
		int result = -1;
		try {
			if (send(szSrcData)) {
				result = recvPrinter(szDestData, nTimeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送数据并返回.
	 *
	 * @param szSrcData  要发送的数据
	 * @param szDestData 返回接收到的数据
	 */
	public int procBlueMispos(byte[] szSrcData, byte[] szDestData, int nTimeout) {
		// Same contract as procBluePrinter, with the reply framed and checked by recvMispos.
		int result = -1;
		try {
			if (send(szSrcData)) {
				result = recvMispos(szDestData, nTimeout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
