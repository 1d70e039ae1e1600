/*
 * Drives a USB UVC camera from one dedicated thread. createHandler starts a CameraThread, waits
 * until that thread's looper has a CameraHandler, and returns it. Callers on other threads send it
 * messages (open, preview start and stop, still capture, close), and handleMessage hands each to
 * the matching CameraThread method, so every UVCCamera call runs on that one thread in the order
 * sent. stopPreview is the only call that waits for the camera thread, through CameraThread.mSync,
 * which also guards the handler's creation and teardown. Stills come from the view and are saved
 * as PNG; saveFrameAsJpeg writes one NV21 frame as a JPEG.
 */
package com.serenegiant.usbcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.usb.UsbDevice;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.widget.CameraViewInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 操作USB相机相关的Handler类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CameraHandler extends Handler {
    private static final boolean DEBUG = false;    // 是否打印调试信息
    private static final String TAG = "CameraHandler";

    /**
     * 640x480 is both the preview size asked of the camera and the frame size saveFrameAsJpeg
     * assumes, so the two change together.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    /**
     * MJPEG is tried first; handleStartPreview falls back to YUYV when the camera refuses it.
     */
    private static final int PREVIEW_MODE = UVCCamera.FRAME_FORMAT_MJPEG;

    /**
     * The senders below and the switch in handleMessage share these codes, so a new code needs
     * both a sender and a case.
     */
    private static final int MSG_OPEN = 0;
    private static final int MSG_CLOSE = 1;
    private static final int MSG_PREVIEW_START = 2;
    private static final int MSG_PREVIEW_STOP = 3;
    private static final int MSG_CAPTURE_STILL = 4;
    private static final int MSG_RELEASE = 9;

    /**
     * Blocks the caller until the new thread has run Looper.prepare() and published its handler,
     * so the returned handler is bound to the camera thread's looper.
     */
    public static final CameraHandler createHandler(Context context, CameraViewInterface cameraView) {
        // The constructor runs on the caller's thread; only run() and the handle* methods run on
        // the camera thread.
        final CameraThread thread = new CameraThread(context, cameraView);
        thread.start();
        return thread.getHandler();
    }

    /**
     * Weak, so a handler still held by callers does not keep a finished camera thread reachable.
     */
    private final WeakReference<CameraThread> mWeakThread;

    private CameraHandler(final CameraThread thread) {
        mWeakThread = new WeakReference<CameraThread>(thread);
    }

    public boolean isCameraOpened() {
        final CameraThread thread = mWeakThread.get();
        // Reads the camera thread's field directly, so right after openCamera it can still be
        // false until MSG_OPEN has been handled.
        return thread != null && thread.isCameraOpened();
    }

    public boolean isEqual(UsbDevice device) {
        final CameraThread thread = mWeakThread.get();
        // False when no camera is open or the open camera reports no device.
        return thread != null && thread.isEqual(device);
    }

    public void openCamera(USBMonitor.UsbControlBlock ctrlBlock) {
        // Returns at once; the control block travels as msg.obj to handleOpen.
        sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
    }

    public void closeCamera() {
        // Preview is stopped and confirmed before MSG_CLOSE is queued. Both messages are then
        // handled in this order on the camera thread.
        stopPreview();
        sendEmptyMessage(MSG_CLOSE);
    }

    public void startPreview(Surface surface) {
        // A null surface is ignored and no message is sent.
        if (surface != null) {
            // The preview starts later, and only if a camera is open when the message is handled.
            sendMessage(obtainMessage(MSG_PREVIEW_START, surface));
        }

    }

    /**
     * Blocks until the camera thread has handled MSG_PREVIEW_STOP. Calling it on the camera thread
     * itself would block the loop that must handle that message.
     */
    public void stopPreview() {
        // Once the thread object is gone, nothing is sent and nothing waits.
        final CameraThread thread = mWeakThread.get();
        if (thread == null) return;
        // The message is sent while holding mSync. handleStopPreview must take mSync before
        // notifying, so its notifyAll cannot happen before this wait has started.
        synchronized (thread.mSync) {
            sendEmptyMessage(MSG_PREVIEW_STOP);
            try {
                // An interrupt ends the wait early, possibly before the preview has stopped.
                thread.mSync.wait();
            } catch (final InterruptedException e) {
            }
        }

    }

    public void captureStill() {
        // The still is taken when the message is handled, after anything queued before it.
        sendEmptyMessage(MSG_CAPTURE_STILL);
    }

    @Override
    public void handleMessage(Message msg) {
        final CameraThread thread = mWeakThread.get();
        // Once the thread object is gone, incoming messages are dropped silently.
        if (thread == null) return;
        switch (msg.what) {
            case MSG_OPEN:
                thread.handleOpen((USBMonitor.UsbControlBlock) msg.obj);
                break;
            case MSG_CLOSE:
                thread.handleClose();
                break;
            case MSG_PREVIEW_START:
                thread.handleStartPreview((Surface) msg.obj);
                break;
            case MSG_PREVIEW_STOP:
                thread.handleStopPreview();
                break;
            case MSG_CAPTURE_STILL:
                thread.handleCaptureStill();
                break;
            case MSG_RELEASE:
                thread.handleRelease();
                break;
            default:
                // Runs on the camera thread, so an unknown code throws there, not in the sender.
                throw new RuntimeException("unsupported message:what=" + msg.what);
        }
    }

    /**
     * type is used as a directory path. The name is always "abc" + ext, so each capture replaces
     * the previous file. Returns null if the directory cannot be written.
     */
    public static final File getCaptureFile(final String type, final String ext) {
        // The result of mkdirs is ignored; canWrite on the directory decides. Type
        // /mnt/sdcard/USBCamera with ext .png gives /mnt/sdcard/USBCamera/abc.png.
        final File dir = new File(type);
        Log.d(TAG, "path=" + dir.toString());
        dir.mkdirs();
        if (dir.canWrite()) {
            return new File(dir, "abc" + ext);
        }
        return null;
    }

    // 将NV21格式的预览帧压缩为JPEG并保存到SD卡
    public static void saveFrameAsJpeg(byte[] buffer)
    {

        try {
            // The buffer must be a 640x480 NV21 frame, at least 640*480*3/2 = 460800 bytes.
            YuvImage yuvimage = new YuvImage(buffer, ImageFormat.NV21, PREVIEW_WIDTH, PREVIEW_HEIGHT, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole 640x480 frame is compressed at JPEG quality 80.
            yuvimage.compressToJpeg(new Rect(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT), 80, baos);

            // The name is the current time in milliseconds, so two saves in the same millisecond
            // share one file.
            FileOutputStream fos = new FileOutputStream("/mnt/sdcard/" + System.currentTimeMillis() + ".jpg");
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            // Failures are only printed; the caller gets no sign that nothing was saved.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Owns the UVCCamera. All handle* methods run on this thread's looper, through CameraHandler.
     */
    static final class CameraThread extends Thread {
        private static final String TAG_THREAD = "CameraThread";
        /**
         * Guards mHandler and is the monitor for both waits: getHandler's wait for the handler and
         * stopPreview's wait for the stop.
         */
        private final Object mSync = new Object();
        /**
         * Weak, so this thread keeps neither the Activity nor the view alive; either may be gone
         * when a message is handled.
         */
        private final WeakReference<Context> mWeakParent;
        private final WeakReference<CameraViewInterface> mWeakCameraView;
        /**
         * Only the handle* methods on this thread create and clear it; isCameraOpened and isEqual
         * just read it.
         */
        private UVCCamera mUVCCamera;
        private CameraHandler mHandler;
        /**
         * Played in handleCaptureStill when not null, with mSoundId as the sound.
         */
        private SoundPool mSoundPool;
        private int mSoundId;

        /**
         * Made once per thread with this thread passed in, and given to the camera at every
         * preview start.
         */
        private final IFrameCallback mIFrameCallback = new CameraFrameCallback(this);


        private CameraThread(Context context, CameraViewInterface cameraView) {
            super(TAG_THREAD);
            mWeakParent = new WeakReference<Context>(context);
            mWeakCameraView = new WeakReference<CameraViewInterface>(cameraView);
            // Called from the constructor, so it runs on the thread that calls createHandler.
            loadShutterSound(context);

        }

        @Override
        protected void finalize() throws Throwable {
            // Only logs, when the thread object is collected.
            Log.i(TAG, "CameraThread#finalize");
            super.finalize();
        }

        /**
         * Returns null if the wait is interrupted before run() has created the handler.
         */
        public CameraHandler getHandler() {
            synchronized (mSync) {
                // If run() has already published the handler, there is no wait; otherwise a single
                // notify from run() ends it.
                if (mHandler == null)
                    try {
                        mSync.wait();
                    } catch (final InterruptedException e) {
                    }
            }
            return mHandler;
        }

        public boolean isCameraOpened() {
            return mUVCCamera != null;
        }

        public boolean isEqual(UsbDevice device) {
            // Compares with equals against the open camera's device, so it is false until MSG_OPEN
            // has been handled.
            return (mUVCCamera != null) && (mUVCCamera.getDevice() != null) && (mUVCCamera.getDevice().equals(device));
        }

        public void handleOpen(USBMonitor.UsbControlBlock ctrlBlock) {
            // Any camera already open is closed first, so at most one UVCCamera is held.
            handleClose();
            mUVCCamera = new UVCCamera();
            mUVCCamera.open(ctrlBlock);
        }

        public void handleClose() {
            if (mUVCCamera != null) {
                // Preview is stopped before destroy; a call with no camera open does nothing.
                mUVCCamera.stopPreview();
                mUVCCamera.destroy();
                mUVCCamera = null;
            }
        }

        public void handleStartPreview(Surface surface) {
            if (mUVCCamera != null) {
                try {
                    // Tries MJPEG at 640x480 first, then mode 0. If the camera rejects both, it is
                    // closed, and the null check below skips starting the preview.
                    mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_MODE);
                } catch (final IllegalArgumentException e) {

                    try {
                        // fallback to YUV mode
                        mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, UVCCamera.FRAME_FORMAT_YUYV);
                    } catch (final IllegalArgumentException e1) {
                        handleClose();
                    }
                }
                if (mUVCCamera != null) {
                    mUVCCamera.setFrameCallback(mIFrameCallback, 5); // 设置帧回调
                    mUVCCamera.setPreviewDisplay(surface);
                    mUVCCamera.startPreview();
                }
            }
        }

        public void handleStopPreview() {
            if (mUVCCamera != null) {
                mUVCCamera.stopPreview();
            }
            // Notifies even when no camera is open, so a caller waiting in stopPreview is always
            // released.
            synchronized (mSync) {
                mSync.notifyAll();
            }
        }

        public void handleCaptureStill() {
            // The Context given to createHandler must be an Activity, or this cast throws.
            final Activity parent = (Activity) mWeakParent.get();
            // Nothing happens once the context has been collected.
            if (parent == null) return;
            if (mSoundPool != null) {
                // Volume 0.2 on both channels, priority 0, no loop, normal rate.
                mSoundPool.play(mSoundId, 0.2f, 0.2f, 0, 0, 1.0f);
            }
            // The still image comes from the view's current content, not from the camera. The view
            // must still be alive here.
            final Bitmap bitmap = mWeakCameraView.get().captureStillImage();
            // 保存文件到指定路径
            try {
                // get buffered output stream for saving image
                final File outputFile = CameraHandler.getCaptureFile("/mnt/sdcard/USBCamera", ".png");
                // No file is written then, and the caller learns of it only through the log.
                if (outputFile == null) {
                    Log.e(TAG, "handleCaptureStill: the capture folder can't be written");
                    return;
                }
                final BufferedOutputStream os
                        = new BufferedOutputStream(new FileOutputStream(outputFile));
                // The stream is closed in finally even when compress fails.
                try {
                    try {
                        // PNG is lossless, so the quality value 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } catch (final IOException e) {
                        Log.e(TAG, "handleCaptureStill:", e);
                    }
                } finally {
                    os.close();
                }
            } catch (final FileNotFoundException e) {
                Log.e(TAG, "handleCaptureStill:", e);
            } catch (final IOException e) {
                Log.e(TAG, "handleCaptureStill:", e);
            }
        }

        public void handleRelease() {
            // Closes the camera and quits the looper, so the thread's cleanup runs.
            handleClose();
            // Looper.myLooper returns the camera thread's looper, since this runs in handleMessage
            // there; run() then carries on past loop().
            Looper.myLooper().quit();
        }

        private void loadShutterSound(final Context context) {
            // 读取系统强制音频流类型（结果未使用）
            try {
                // Any failure of the reflective lookup is ignored.
                Class.forName("android.media.AudioSystem").getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
            } catch (Exception e) {
            }
            // Releases any pool held and leaves mSoundPool null; a failing release is ignored.
            if (mSoundPool != null) {
                try {
                    mSoundPool.release();
                } catch (Exception e) {
                }
                mSoundPool = null;
            }
        }

        @Override
        public void run() {
            // Must come before the handler is created so that the handler binds to this thread's
            // looper.
            Looper.prepare();
            synchronized (mSync) {
                // Published under mSync, so getHandler can't see null and then miss this notify.
                mHandler = new CameraHandler(this);
                mSync.notifyAll();
            }
            // Blocks and dispatches messages until handleRelease quits the looper.
            Looper.loop();
            // Runs after the looper quits. It clears the handler and wakes any thread still
            // waiting on mSync.
            synchronized (mSync) {
                // Later getHandler calls see null, and messages sent after the quit are not
                // handled.
                mHandler = null;
                if (mSoundPool != null) {
                    mSoundPool.release();
                }
                mSoundPool = null;
                mSync.notifyAll();
            }
        }
    }
}
