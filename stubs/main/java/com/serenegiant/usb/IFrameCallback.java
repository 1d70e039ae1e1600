package com.serenegiant.usb;

import java.nio.ByteBuffer;

/** Stand-in for the UVC camera library (native USB camera driver, not to be had here): a frame's receiver. */
public interface IFrameCallback {
	void onFrame(ByteBuffer frame);
}
