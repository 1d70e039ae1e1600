/*
 * Collects the reader's helper routines behind an enum singleton: reading a little-endian float,
 * choosing a device identifier, building and sending failure reports, SHA-1 hashing, and calling a
 * remote auth service. A failure report goes from sendReport to buildReportJson, which gets its
 * text from getErrorMessages. The report is then framed and written over TCP on a new thread. The
 * auth part shares one piece of state, the authService field: bindAuthService starts the binding,
 * the connection callbacks set or clear the field, and queryAuthInfo reads it. Queries therefore
 * return null until onServiceConnected has run.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import com.renletro.auth.AuthService;
import com.renletro.auth.AuthServiceStub;
import com.renletro.protocol.FrameCodec;

/**
 * The one enum constant gives a single process-wide holder for the binding state; the static
 * helpers need no instance.
 */
public enum ReaderUtil {
    INSTANCE;

    /**
     * The connection callbacks write this field and queryAuthInfo may read it from another thread,
     * so volatile makes each write visible to later reads.
     */
    volatile AuthService authService;

    private AtomicBoolean bound = new AtomicBoolean(false);

    /**
     * Android delivers these callbacks on the main thread after bindService. onServiceDisconnected
     * clears the proxy when the service process goes away, so queries return null until the
     * service connects again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("ReaderUtil", "service start");
            authService = AuthServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("ReaderUtil", "service stop");
            authService = null;
        }
    };


    /**
     * Byte[]转Float 低位在前
     */
    public static float readFloatLE(byte[] b, int i) {
        // Each shifted byte is masked to drop the sign extension Java adds to negative bytes, e.g.
        // b[i+1] = 0x80 gives 0xFFFF8000 before the mask and 0x8000 after. Bytes 00 00 80 3F give
        // bits 0x3F800000, which is 1.0f. The caller must ensure b holds at least i+4 bytes.
        long bits = b[i + 0] & 0xFF | b[i + 1] << 8 & 0xFFFF | b[i + 2] << 16 & 0xFFFFFF | b[i + 3] << 24 & 0xFFFFFFFF;
        return Float.intBitsToFloat((int) bits);
    }

    // 获取设备序列号（IMEI），取不到时用 wlan0 的 MAC 地址

    public static String getDeviceSerial(Context context) {
        // Tries the telephony device ID first and falls back to the wlan0 MAC when that is empty
        // or "0". If anything else fails, the fixed text at the end is returned instead.
        try {
            String deviceid = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null device ID throws NullPointerException here and a missing phone permission
                // throws SecurityException; both are caught and leave deviceid empty.
                deviceid = tm.getDeviceId().toUpperCase();
            } catch (SecurityException e) {
                Logger.debug("ReaderUtil", "没授予手机权限:" + e.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (deviceid.equals(null) || deviceid.equals("") || deviceid.equals("0")) {
                deviceid = getWlanMac();
            }
            // If getWlanMac returned null, this call throws, and the outer catch turns that into
            // the fallback text.
            return deviceid.toUpperCase();
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
        }
        return "无法获取串号";
    }

    /**
     * @param managerInfo    读头及认证信息
     * @param errorCode      错误代码
     * @param jsondecodetime 识读开始时间
     * @param jsonendtime    识读结束时间
     * @return JSONString[{APP_ID:,BUSI_SERIAL:,ERROR_CODE:,ERROR_MESSAGE:,READER_TYPE:,
     * READER_SERIAL:,BUSI_DATA:,REDIS_SERVER:,TERMINAL:,TERMINAL_VERSION:,TOKEN:,DECODE_TIME:,
     * END_TIME:, DRIVER_VERSION:}]
     */
    public static String buildReportJson(ManagerInfo managerInfo, int errorCode, String jsondecodetime, String jsonendtime) {
        // Every field comes from managerInfo, the current Build values or GuidUtils. errorCode is
        // both stored and used to look up ERROR_MESSAGE.
        final JSONObject map = new JSONObject();
        try {
            map.put("TOKEN", managerInfo.token());
            map.put("DECODE_TIME", jsondecodetime);
            map.put("END_TIME", jsonendtime);
            map.put("APP_ID", managerInfo.appid());
            map.put("READER_TYPE", managerInfo.connectMethod());
            map.put("READER_SERIAL", managerInfo.deviceSn());
            map.put("ERROR_CODE", errorCode);
            // A code missing from the table gives null, and org.json's put with a null value
            // removes the key, so ERROR_MESSAGE is simply absent.
            map.put("ERROR_MESSAGE", getErrorMessages().get(errorCode));
            map.put("REDIS_SERVER", managerInfo.redisServer());
            map.put("BUSI_DATA", GuidUtils.getInstance().getCurrentId());
            map.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
            map.put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
            map.put("BUSI_SERIAL", managerInfo.crmSn());
            map.put("DRIVER_VERSION", managerInfo.driverVersion());
        } catch (JSONException e) {
            Logger.error("Reader", "error", e);
        }
        // On a JSONException the fields put before the failure are still returned.
        return map.toString();
    }

    /**
     * Returns the digest as 40 lowercase hex characters, or an empty string when SHA-1 is
     * unavailable; a null msg throws.
     */
    public static String sha1Hex(String msg) {
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so the same text hashes the same way
            // only on platforms with the same default.
            mDigest.update(msg.getBytes());
            byte[] bytes = mDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            String temp = null;
            for (int i = 0; i < bytes.length; i++) {
                temp = Integer.toHexString(bytes[i] & 0xFF);
                // Pads single-digit bytes, e.g. 0x0A becomes "a" from toHexString and "0a" after
                // the leading zero.
                if (temp.length() < 2)
                    stringBuffer.append(0);
                stringBuffer.append(temp);
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Reader", "error", e);
        }
        return "";
    }


    /**
     * Builds a new map on each call, so callers may change the result freely. Codes 21–99 are
     * authentication failures and the negative codes are read and network failures.
     */
    public static Map getErrorMessages() {
        @SuppressLint("UseSparseArrays") final Map<Integer, String> hashMap = new HashMap<>();
        hashMap.put(21, "21:没有传入令牌");
        hashMap.put(22, "22:安全认证令牌无效");
        hashMap.put(23, "23:令牌已超时");
        hashMap.put(99, "99:认证失败");

        hashMap.put(-1, "-1:连接NFC失败，请重启NFC功能再试");
        hashMap.put(-2, "-2:连接读头失败,请重启读头电源再试");
        hashMap.put(-3, "-3:网络错误,请检查网络连接是否正常");
        hashMap.put(-4, "-4:没有检测到身份证,请检查身份证是否正确放置");
        hashMap.put(-5, "-5:与后台传输超时,请更换较好的网络环境再试");
        hashMap.put(-6, "-6:读取身份证出错,请不要移动身份证");
        hashMap.put(-7, "-7:读取出错,请重试");
        hashMap.put(-8, "-8:打开身份证错误,请检查身份证是否正确放置");
        hashMap.put(-9, "-9:连接服务器失败,请检查网络是否正常连接");
        hashMap.put(-10, "-10:获取服务器地址失败，请检查后台配置是否正确");
        hashMap.put(-11, "-11:网络传输中断，请检测网络是否正常");
        hashMap.put(-12, "-12:服务器繁忙,请稍后再试");
        return hashMap;
    }

    public static void sendReport(final int errType, final ManagerInfo managerInfo, final String ip, final int port, final String startime) {
        try {
            // The start time is sent unchanged as DECODE_TIME.
            String endtime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Nothing is sent for code 0 or a missing ip; endtime is still formatted as 14 digits.
            if (errType != 0 && ip != null) {
                final byte[] text = buildReportJson(managerInfo, errType, startime, endtime).getBytes();
                // The length field counts the JSON plus the 0x5C byte and the code byte.
                final int lengh = 2 + text.length;
                final byte[] decodeLength = FrameCodec.encodeLength(lengh, false);
                final byte[] decodeCode = FrameCodec.encodeCode(errType);
                // 帧: 55 AA | 长度(2) | 5C | 错误码(1) | JSON | FF
                final byte[] buffer = new byte[lengh + 4 + 1];
                // The buffer is lengh + 5 bytes: two header bytes, two length bytes, 0x5C, the
                // code byte, the JSON and a trailing 0xFF. For example, 100 JSON bytes give lengh
                // 102, a 107-byte buffer and 0xFF at index 106.
                buffer[0] = (byte) 0x55;
                buffer[1] = (byte) 0xaa;
                // Exactly two bytes of encodeLength and one of encodeCode are copied, so those
                // results must be at least that long.
                System.arraycopy(decodeLength, 0, buffer, 2, 2);
                buffer[4] = (byte) 0x5c;
                System.arraycopy(decodeCode, 0, buffer, 5, 1);
                System.arraycopy(text, 0, buffer, 6, text.length);
                buffer[buffer.length - 1] = (byte) 0xff;
                // Android forbids network I/O on the main thread, so the send runs on its own
                // thread. The caller gets no outcome, and failures are only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Socket socket = new Socket();
                        try {
                            socket.setTrafficClass(0x12);
                            socket.setReceiveBufferSize(64);
                            socket.setSendBufferSize(64);
                            socket.setTcpNoDelay(true);
                            socket.setSoTimeout(10 * 1000);
                            // Binding to null picks an ephemeral local port on any local address.
                            socket.bind(null);
                            // The connection attempt gives up after 5 s. The 10 s SO_TIMEOUT
                            // applies only to reads, and none are made here.
                            socket.connect(new InetSocketAddress(ip, port), 5 * 1000);
                            OutputStream os = socket.getOutputStream();
                            os.write(buffer, 0, buffer.length);
                            os.flush();
                        } catch (Throwable e) {
                            Logger.error("Reader", "error", e);
                        } finally {
                            try {
                                // Closing in finally releases the socket even when connect or
                                // write fails.
                                socket.close();
                            } catch (IOException e) {
                                Logger.error("Reader", "error", e);
                            }
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            Logger.error("Reader", "error", e);
        }
    }

    /**
     * Searches for the interface named wlan0, case-insensitively.
     */
    public static String getWlanMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // An interface without a readable hardware address yields an empty string,
                        // not null.
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Formatting a negative byte with %02X adds 256, so (byte) 0xAB prints
                        // "AB". Each byte gets a trailing colon, and the last colon is removed
                        // below.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {

        }
        // Reached when no wlan0 exists or an exception was swallowed.
        return null;
    }

    /**
     * Starts the service and then binds with BIND_AUTO_CREATE. authService is filled in later by
     * onServiceConnected, not by this call.
     */
    public void bindAuthService(Context context) {
        try {
            Intent intent = new Intent("com.esaleb.sunrise.startserviceapp_1.action.MY_REMOTE_SERVICE");
            intent.setPackage("com.esaleb.sunrise.startserviceapp_1");
            context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.info("ReaderUtil", "authcode service down");
        }
    }

    /**
     * Returns null when the service is not connected or the remote call throws.
     */
    public Map queryAuthInfo() {
        Map map = null;
        try {
            if (null != authService) {
                map = authService.getAuthInfo();
            }
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
        }
        return map;
    }

    public void unbindAuthService(Context context) {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, which is
            // only logged here.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.info("ReaderUtil", "unbind authcode service error");
        }
    }

    /**
     * A new formatter on each call means no formatter state is shared between threads; the result
     * is 19 characters.
     */
    public String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }


}
