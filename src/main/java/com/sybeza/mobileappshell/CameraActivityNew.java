/*
 * Opens the default camera on every resume and releases it on pause, attaching the preview once
 * the surface exists. The shutter runs a single JPEG capture whose callback writes the bytes to
 * PICTURE in external storage, sets RESULT_OK and finishes. The taking flag keeps a second tap
 * from starting another capture while one is pending, and the result stays RESULT_CANCELED unless
 * the write succeeds.
 */
package com.sybeza.mobileappshell;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one picture: the camera's preview with a shutter. The shutter writes the picture to
 * tempIDcard.jpg in external storage, where the callers read it, and returns RESULT_OK; back
 * returns RESULT_CANCELED.
 */
public class CameraActivityNew extends Activity implements SurfaceHolder.Callback {
	public static final String PICTURE = "tempIDcard.jpg";
	private Camera camera;
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_new);
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
		findViewById(R.id.camera_shutter).setOnClickListener(v -> takePicture());
		findViewById(R.id.camera_back).setOnClickListener(v -> onBackPressed());
		// Set first so that back, or a failed write, returns RESULT_CANCELED; only a successful
		// save replaces it.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open opens the first back-facing camera; it is reopened on each resume because
		// onPause releases it.
		camera = Camera.open();
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Covers a pause when no camera is held.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void takePicture() {
		// Ignores taps while paused, when the camera is released, and while a capture is still in
		// flight.
		if (camera == null || taking) return;
		taking = true;
		camera.takePicture(null, null, (data, cam) -> {
			// Cleared before the write so that, if saving fails, the user can tap the shutter
			// again.
			taking = false;
			// The same file name is used every time, so each picture overwrites the previous one.
			File file = new File(Environment.getExternalStorageDirectory(), PICTURE);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
				setResult(RESULT_OK);
				finish();
			} catch (IOException e) {
				Toast.makeText(this, "拍照失败, 请重拍！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is opened in onResume; without one there is nothing to attach the surface
			// to.
			if (camera != null) camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// no preview, the picture can still be taken
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
