package standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The camera's frame source under Robolectric (host glue): a run shows the camera pictures
 * (JPEG), and each picture the app takes is the next one shown, the last staying in view (use
 * @Config(shadows = StandInCamera.class)). Robolectric's camera takes none by itself.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
	private static final Deque<byte[]> SCENES = new ArrayDeque<>();
	@RealObject Camera realCamera;

	/** What the camera sees next, one picture per shot. */
	public static synchronized void show(byte[]... jpegs) {
		SCENES.clear();
		for (byte[] j : jpegs) SCENES.add(j);
	}

	private static synchronized byte[] nextScene() {
		return SCENES.size() > 1 ? SCENES.poll() : SCENES.peek();
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		byte[] scene = nextScene();
		// raw is never called; Android's Camera calls it as well, with null data when it has no
		// raw buffer.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) shutter.onShutter();
			if (jpeg != null && scene != null) jpeg.onPictureTaken(scene, realCamera);
		});
	}
}
