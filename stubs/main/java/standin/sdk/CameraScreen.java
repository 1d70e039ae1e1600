package standin.sdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the stand-ins for the vendors' camera screens (camera/OCR, scanner, liveness; not to be
 * had here): a screen over the camera with a prompt, whose subclass takes its pictures with
 * takePicture(). Back returns RESULT_CANCELED without data.
 */
public abstract class CameraScreen extends Activity {
	protected Camera camera;
	protected TextView prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF202020);
		prompt = new TextView(this);
		prompt.setTextColor(0xFFFFFFFF);
		prompt.setTextSize(18);
		root.addView(prompt, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
		Button shutter = new Button(this);
		shutter.setText(shutterText());
		shutter.setOnClickListener(v -> onShutter());
		root.addView(shutter, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		setContentView(root);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	protected abstract String shutterText();

	protected abstract void onShutter();

	/** One picture (JPEG) from the camera, to done. */
	protected void takePicture(Camera.PictureCallback done) {
		if (camera != null) camera.takePicture(null, null, done);
	}
}
