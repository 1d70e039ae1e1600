package com.megvii.livenesslib.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reports whether a USB device matching one of four fixed product and vendor ID pairs is attached.
 * It walks UsbManager's device list and stops at the first match. Below API level KITKAT the loop
 * condition is false, so the method returns false.
 */
public class CameraUtil {
	public static boolean IsExterior(Context mContext) {
		boolean IsExterior = false;
		// 获得Usb管理器
		UsbManager mUsbManager = (UsbManager) mContext
				.getSystemService(mContext.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice usbDevice = null;
		while (deviceIterator.hasNext()
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			usbDevice = deviceIterator.next();
			// Both IDs must match within the same pair; a product ID that belongs to one pair,
			// combined with a vendor ID from another, does not count.
			if(usbDevice.getProductId() == 13209
					&& usbDevice.getVendorId() == 6380){
				IsExterior = true;
				break;
			}
			else if(usbDevice.getProductId() == 13344
					&& usbDevice.getVendorId() == 2760){
				IsExterior = true;
				break;
			}
			else if(usbDevice.getProductId() == 8976
					&& usbDevice.getVendorId() == 6408){
				IsExterior = true;
				break;
			}
			else if(usbDevice.getProductId() == 13181
					&& usbDevice.getVendorId() == 2316){
				IsExterior = true;
				break;
			}
		}
		return IsExterior;
	}
}
