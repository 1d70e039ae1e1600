package com.pelvobex.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙事件监听.
 */
public interface BluetoothListener {
    /**
     * 发现蓝牙设备.
     */
    void onBluetoothDeviceFound(BluetoothDevice device, short rssi);

    /**
     * 发现蓝牙设备结束.
     */
    void onBluetoothDiscoveryFinished();
}
