/*
 * Drives an ID-card reader over a serial port through native routines loaded from a bundled
 * library. open must run first: it opens /dev/ttyS1 and sets state 3, and each Java wrapper then
 * passes that port and the caller's bytes to a native method. Results of at least 7 bytes are
 * wrapped in a CardResult. close releases the port and sets state 0, and both transitions notify
 * the registered listener. Some CardReader methods just return 0 or null.
 */
package com.renletro.reader.serialport;

import android.content.Context;
import android.nfc.tech.NfcB;

import android_serialport_api.SerialPort;

import com.renletro.protocol.CardResult;
import com.renletro.reader.CardReader;
import com.renletro.reader.CardStateListener;
import com.renletro.reader.Logger;
import com.renletro.util.HexUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortReader implements CardReader {
    private SerialPort mSerialPort;
    private InputStream mSerialInputStream;
    private OutputStream mSerialOutputStream;

    static {
        // A load failure is only logged; any later native call then raises UnsatisfiedLinkError.
        try {
            System.loadLibrary("serialPortReader");
        } catch (Throwable t) {
            Logger.debug("SerialPortReader", "no serialPortReader");
        }
    }

    /**
     * The native methods take the SerialPort from the wrappers; after close that argument is null.
     */
    public native byte[] authId(SerialPort mSerialPort, byte[] samvid);

    public native byte[] cardPowerOff(SerialPort serialPort);

    public native byte[] cardPowerOn(SerialPort serialPort);

    public native int getFailCode();

    public native int getRegisterNo(Context context);

    public native byte[] nfcSend(Context context, NfcB nfc);

    public native byte[] openId(SerialPort serialPort);

    public native byte[] readInfo(SerialPort serialPort, byte[] uid);

    /**
     * 0 after close and 3 after a successful open; only setState changes it.
     */
    private int state;

    public native byte[] transmitAPDU(SerialPort serialPort, byte[] command);

    private CardStateListener stateAdapter;

    public SerialPortReader() {
        mSerialPort = null;

    }

    public CardResult transCmd(int f015Cmd, byte[] cmd) {
        return null;
    }

    /**
     * The listener is called synchronously, on the thread that opened or closed the port.
     */
    private void setState(int state) {
        this.state = state;
        if (stateAdapter != null)
            stateAdapter.stateChanged(state);
    }

    public native void setServer(byte[] server, int port);

    @Override
    public CardResult authId(CardResult mResult) {
        CardResult mCardResult = null;
        byte[] result = null;
        try {
            mCardResult = new CardResult();
            result = authId(mSerialPort, mResult.getData());
            // A null or short result leaves an empty CardResult, not null. Only an exception
            // yields null, so callers must handle both cases.
            if (result != null && result.length >= 7) {
                mCardResult.setData(result);
                Logger.debug("SerialPortReader", HexUtils.bytesToHex(result, 0, 0, result.length));
            }

        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            mCardResult = null;
        }
        return mCardResult;
    }

    @Override
    public CardResult cardPowerOn() {
        CardResult mCardResult = null;
        try {
            mCardResult = new CardResult();
            byte[] result = cardPowerOn(mSerialPort);
            // result[5] is read before the length test, so a result shorter than 6 bytes throws
            // and the catch returns null. A nonzero byte 5 or fewer than 7 bytes also gives null.
            if (result != null && result[5] == 0 && result.length >= 7) {
                mCardResult.setData(result);
                Logger.debug("SerialPortReader", HexUtils.bytesToHex(result, 0, 0, result.length));
            } else {
                mCardResult = null;
            }
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            mCardResult = null;
        }

        return mCardResult;
    }

    @Override
    public int close() {
        // Clearing the field lets a later open skip closing a port that is already closed.
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
        setState(0);
        return 0;
    }

    @Override
    public int closeId() {
        return 0;
    }

    public int getResultCode() {
        return getFailCode();
    }

    @Override
    public int open() {
        try {
            // Reopening closes the previous port first, so calling open twice does not leave two
            // ports open.
            if (mSerialPort != null) mSerialPort.close();
            mSerialPort = new SerialPort(new File("/dev/ttyS1"), 115200, 0);
            mSerialInputStream = mSerialPort.getInputStream();
            mSerialOutputStream = mSerialPort.getOutputStream();
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            // On failure state keeps its previous value and no listener is notified.
            return -1;
        }
        setState(3);
        return 0;
    }

    @Override
    public int open(String deviceAddress) {
        return 0;
    }

    @Override
    public CardResult openId() {
        byte[] result = null;
        CardResult mCardResult = null;
        try {
            mCardResult = new CardResult();
            result = openId(mSerialPort);
            if (result != null && result.length >= 7) {
                mCardResult.setData(result);
                Logger.debug("SerialPortReader", HexUtils.bytesToHex(result, 0, 0, result.length));
            }

        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            mCardResult = null;
        }
        return mCardResult;
    }

    @Override
    public CardResult readInfo(CardResult mResult) {
        CardResult mCardResult = null;
        byte[] result = null;
        try {
            mCardResult = new CardResult();
            result = readInfo(mSerialPort, mResult.getData());
            if (result != null && result.length >= 7) {
                mCardResult.setData(result);
                Logger.debug("SerialPortReader", HexUtils.bytesToHex(result, 0, 0, result.length));
            }
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            mCardResult = null;
        }
        return mCardResult;
    }

    public int resetId() {
        return 0;
    }

    @Override
    public void setStateAdapter(CardStateListener adapter) {
        this.stateAdapter = adapter;
    }

    @Override
    public int state() {
        return state;
    }

    @Override
    public CardResult transCmd(CardResult mResult) {
        return null;
    }

    @Override
    public CardResult transmitAPDU(CardResult mResult) {
        // Unlike openId and readInfo, a null or short APDU result returns null rather than an
        // empty CardResult, and nothing is logged on success.
        CardResult mCardResult;
        try {
            byte[] apduResult = transmitAPDU(mSerialPort, mResult.getData());
            mCardResult = new CardResult();
            if (apduResult != null && apduResult.length >= 7) {
                mCardResult.setData(apduResult);
            } else {
                mCardResult = null;
            }
        } catch (Exception e) {
            Logger.error("Reader", "error", e);
            mCardResult = null;
        }
        return mCardResult;
    }
}
