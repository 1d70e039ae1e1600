/*
 * Holds process-wide static helpers for two kinds of Bluetooth reader. The SYD helper is created
 * once and reused. Each fetch sets it to the latest handler and pushes the server address stored
 * by setIpAndPort, so setIpAndPort should be called before the fetch. close clears the handler's
 * pending messages and drops the helper. The SR helper is rebuilt on every request, after the old
 * connection is closed.
 */
package com.pelvobex.clientlib.model;

import android.content.Context;
import android.os.Handler;

import com.pelvobex.bluetooth.BlueReaderHelper;
import com.pelvobex.bluetooth.SYDBlueReaderHelper;
import com.sybeza.mobileappshell.App;

public class BUSYDReader {
    private static String mIp;
    private static int mPort;

    public static void setIpAndPort(String ip,int port){
        mIp=ip;
        mPort=port;
    }

    private static BlueReaderHelper mSRReaderHelper;
    private static SYDBlueReaderHelper mSYDReaderHelper;


    private static String mSrIp;
    private static int mSrPort;
    public static SYDBlueReaderHelper getSYDBlueReaderHelper(Handler handler)	{
        if (null==mSYDReaderHelper) {
            mSYDReaderHelper = new SYDBlueReaderHelper(handler, App.getApp());
        }
        mSYDReaderHelper.setHandler(handler);
        // The server address is reapplied on every fetch, so a change made by setIpAndPort takes
        // effect on the next call.
        mSYDReaderHelper.setTheServer(mIp, mPort);
        return mSYDReaderHelper;
    }

    public static void unRegisterHandler() {
        // Passing null to removeCallbacksAndMessages removes every pending message and callback on
        // that handler.
        if (mSYDReaderHelper != null && mSYDReaderHelper.getHandler() != null)
            mSYDReaderHelper.getHandler().removeCallbacksAndMessages(null);
    }

    public static void close() {
        unRegisterHandler();
        if (null != mSYDReaderHelper) {
            mSYDReaderHelper.close();
            mSYDReaderHelper = null;
        }
    }

    public static BlueReaderHelper getSRBlueReaderHelper(Context mcontext, Handler handler) {
        if (null == mSRReaderHelper) {
            mSRReaderHelper = new BlueReaderHelper(mcontext, handler);
        } else {
            // The old connection is closed before a new helper replaces it, so two SR connections
            // are never held at once.
            mSRReaderHelper.closeBlueConnect();
            mSRReaderHelper = new BlueReaderHelper(mcontext, handler);
        }
        return mSRReaderHelper;
    }
}
