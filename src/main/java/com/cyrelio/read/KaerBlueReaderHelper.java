/*
 * Drives a shared Bluetooth reader client for one caller. setIpPort must come before connect,
 * because connect first passes the stored server address and the fixed account to the client and
 * registers this object as its listener, then connects to the device by MAC. read fetches one ID
 * card item, drops the link and posts the item to the caller's Handler as message 200. The other
 * methods run SIM commands through the same client and reduce its integer codes to simple results.
 */
package com.cyrelio.read;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.bt.BtReadClient;
import com.cyrelio.sdk.bt.OnBluetoothListener;

public class KaerBlueReaderHelper implements OnBluetoothListener {

    private Context context;
    private BtReadClient mBtReadClient;
    String acc = "admin";
    String pwd = "YOUR_PASSWORD";
    private Handler handler;
    String ip;
    int port;

    public KaerBlueReaderHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mBtReadClient = BtReadClient.getInstance();
    }

    public void setIpPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    private void init() {
        // setReadParams gets the password as is, while init gets its MD5 hex string, which is null
        // if the digest fails. If setIpPort was never called, null and 0 reach the client.
        mBtReadClient.setReadParams(ip, port, acc, pwd, false);
        mBtReadClient.init(context, ip, port, acc, getMD5(pwd.getBytes()), true);
        mBtReadClient.setBluetoothListener(this);
    }

    public boolean connect(String blueMac) {
        // init runs on every connect, so an address set later by setIpPort takes effect on the
        // next connection.
        init();
        return mBtReadClient.connectBt(blueMac);
    }

    public void disconnect() {
        boolean b = mBtReadClient.disconnectBt();
        if (b) {
            Log.e("", "设备断开连接");
        } else {
            Log.e("", "设备断开连接失败");
        }
    }

    public void read() {
        IDCardItem item = mBtReadClient.readCert();
        // The link is dropped right after each read, so another connect is needed before the next
        // read. The item is posted whatever readCert returned.
        mBtReadClient.disconnectBt();
        Message message = new Message();
        message.what = 200;
        message.obj = item;
        handler.sendMessage(message);
    }

    /**
     * 读取iccid
     */
    public String readIccid() {
        String msg = mBtReadClient.readICCID();
        // Null, empty or shorter than 10 characters yields an empty string, so a 5-character reply
        // becomes "".
        if (TextUtils.isEmpty(msg) || msg.length() < 10) {
            msg = "";
        }
        return msg;
    }

    /**
     * 读取imsi
     */
    public String readIMSI() {
        String msg = "";
        byte sim_num = 3;
        byte[] szCheckRes = new byte[1];
        byte[] szImsi2G = new byte[15];
        byte[] szImsiLen2G = new byte[1];
        byte[] szImsi3G = new byte[15];
        byte[] szImsiLen3G = new byte[1];
        int n = mBtReadClient.ReadIMSI(sim_num, szCheckRes, szImsi2G, szImsiLen2G, szImsi3G, szImsiLen3G);
        // Gives "-1" when ReadIMSI does not return 1, otherwise "1" when the first check byte is 0
        // and "2" for any other value.
        if (n != 1) {
            msg = "-1";
        } else {
            if (szCheckRes[0] == 0) {
                msg = "1";
            } else {
                msg = "2";
            }
        }
        return msg;
    }

    /**
     * 将内容写入imsi
     */
    public int writeIMSI(String imsif) {
        // The same string, encoded with the platform default charset, is written as both the 2G
        // and the 3G IMSI.
        byte[] szImsi_2g = imsif.getBytes();
        byte[] szImsi_3g = imsif.getBytes();
        int i = mBtReadClient.WriteIMSI(szImsi_2g, szImsi_3g);
        int value = 0;
        // Returns 1 only when WriteIMSI returns 1; code 65 logs a hint to check the blank card,
        // and any other code returns 0.
        if (i != 1) {
            if (i == 65) {
                Log.v("", "请检查是否是白卡或白卡是否插好");
            }
        } else {
            value = 1;
            Log.v("", "写IMSI成功");
            Log.v("", "写入 2g：" + bytesToASCString(szImsi_2g) + "    3g：" + bytesToASCString(szImsi_3g));
        }
        return value;
    }

    /**
     * 写入短信中心号码
     */
    public int writeSMS(String sms) {
        if (sms.length() != 11) {
        }
        byte sim_num = 1;
        int n = mBtReadClient.WriteSMSC(sms, sim_num);
        int val = 0;
        if (n != 1) {

        } else {
            val = 1;
            Log.v("", "写入smsc：" + sms);
        }
        return val;
    }

    /**
     * 返回源字节数组的MD5值（32位小写十六进制字符串），出错时返回null。
     */
    public String getMD5(byte[] source) {
        String s = null;
        char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            // Each of the 16 digest bytes becomes two lowercase hex digits, high nibble first:
            // byte -89 (0xA7) widens to 0xFFFFFFA7, >>> 4 & 0xf gives 10 ('a') and & 0xf gives 7,
            // so "a7".
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            s = new String(str);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String bytesToASCString(byte[] src) {
        // Null or empty input gives null. Each byte is sign-extended into a char, so ASCII bytes
        // map to themselves and negative bytes land in U+FF80 to U+FFFF.
        int length = src == null ? 0 : src.length;
        if (src == null || length <= 0) {
            return null;
        }
        char[] charByte = new char[length];
        for (int i = 0; i < length; i++) {
            charByte[i] = (char) src[i];
        }
        return String.valueOf(charByte);
    }

    @Override
    public void connectionLost() {

    }

    @Override
    public void connectResult(boolean isConnected) {
        Log.v("", "蓝牙是否断开：" + isConnected);
    }
}
