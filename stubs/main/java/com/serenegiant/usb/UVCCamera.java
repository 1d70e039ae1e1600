package com.serenegiant.usb;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

/**
 * Stand-in for the UVC camera library's camera (a USB camera through a native driver; no device
 * here). It keeps what it is told; with no driver it delivers no frames.
 */
public class UVCCamera {
	public static final int FRAME_FORMAT_YUYV = 0, FRAME_FORMAT_MJPEG = 1;
	private UsbDevice device;
	private int width, height, mode;
	private IFrameCallback callback;
	private Surface surface;
	private boolean previewing;

	public void open(USBMonitor.UsbControlBlock ctrlBlock) {
		device = ctrlBlock == null ? null : ctrlBlock.getDevice();
	}

	public UsbDevice getDevice() {
		return device;
	}

	public void setPreviewSize(int width, int height, int mode) {
		if (width <= 0 || height <= 0 || (mode != FRAME_FORMAT_YUYV && mode != FRAME_FORMAT_MJPEG)) {
			throw new IllegalArgumentException("unsupported preview size or mode");
		}
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
		this.callback = callback;
	}

	public void setPreviewDisplay(Surface surface) {
		this.surface = surface;
	}

	/**
	 * Here this only marks the preview as on, so no frame ever reaches the callback or the
	 * surface; the library streams frames to both.
	 */
	public void startPreview() {
		previewing = device != null;
	}

	public void stopPreview() {
		previewing = false;
	}

	public void destroy() {
		stopPreview();
		device = null;
	}
}
