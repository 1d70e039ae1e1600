/*
 * Frame callback tied to a CameraHandler.CameraThread; onFrame copies each frame's remaining bytes
 * into a new array.
 */
package com.serenegiant.usbcamera;

import com.serenegiant.usb.IFrameCallback;

import java.nio.ByteBuffer;

class CameraFrameCallback implements IFrameCallback {


    final CameraHandler.CameraThread cameraThread;

    CameraFrameCallback(CameraHandler.CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onFrame(ByteBuffer frame) {
        byte[] buf = new byte[frame.remaining()];
        frame.get(buf, 0, buf.length);
        // clear sets position to 0 and limit to capacity, so the second get copies the whole
        // buffer.
        frame.clear();
        buf = new byte[frame.capacity()];
        frame.get(buf, 0, buf.length);
    }
}
