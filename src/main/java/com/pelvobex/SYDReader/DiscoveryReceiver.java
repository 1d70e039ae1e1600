/*
 * Forwards Bluetooth discovery broadcasts to whatever listener the BluetoothClient holds at that
 * moment: each device found, with its signal strength, and the end of discovery.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands discovery's broadcasts to the client's BluetoothListener. */
class DiscoveryReceiver extends BroadcastReceiver {
	private final BluetoothClient client;

	DiscoveryReceiver(BluetoothClient client) {
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener is looked up on every broadcast, and while it is null the broadcast is
		// ignored.
		if (client.discoveryListener == null) return;
		if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A broadcast without EXTRA_RSSI reports Short.MIN_VALUE.
			client.discoveryListener.onBluetoothDeviceFound(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
			client.discoveryListener.onBluetoothDiscoveryFinished();
		}
	}
}
