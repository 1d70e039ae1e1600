package com.serenegiant.widget;

import android.graphics.Bitmap;

/** Stand-in for the UVC camera library's preview view (vendor code, not to be had here). */
public interface CameraViewInterface {
	/** The picture the view shows now. */
	Bitmap captureStillImage();
}
