package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;

/** Stand-in for the UVC camera library (native USB camera driver, not to be had here). */
public class USBMonitor {
	/** The permission to use one attached USB camera. */
	public static class UsbControlBlock {
		private final UsbDevice device;

		/**
		 * Here this keeps only the device; the library's block also holds the opened USB
		 * connection.
		 */
		public UsbControlBlock(UsbDevice device) {
			this.device = device;
		}

		public UsbDevice getDevice() {
			return device;
		}
	}
}
