package scan.idcard.reg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.sdk.CameraScreen;

/**
 * Stand-in for the vendor's ID-card camera (not to be had here): the shutter takes a picture of
 * the card and returns result code 0 with extras pic_path (the picture) and pic_scale_path (half
 * its size), both in the app's files; back returns RESULT_CANCELED without data.
 */
public class CameraActitivy extends CameraScreen {

	@Override
	protected String shutterText() {
		return "拍照";
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prompt.setText("请将身份证放入框内");
	}

	@Override
	protected void onShutter() {
		takePicture((jpeg, cam) -> {
			File dir = getExternalFilesDir(null);
			long now = System.currentTimeMillis();
			File pic = new File(dir, "idcard_" + now + ".jpg");
			File scaled = new File(dir, "idcard_" + now + "_scale.jpg");
			try (FileOutputStream out = new FileOutputStream(pic); FileOutputStream outScaled = new FileOutputStream(scaled)) {
				out.write(jpeg);
				Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				Bitmap.createScaledBitmap(bmp, Math.max(bmp.getWidth() / 2, 1), Math.max(bmp.getHeight() / 2, 1), true)
						.compress(Bitmap.CompressFormat.JPEG, 90, outScaled);
			} catch (IOException | NullPointerException e) {
				prompt.setText("拍照失败, 请重拍");
				return;
			}
			setResult(0, new Intent().putExtra("pic_path", pic.getPath()).putExtra("pic_scale_path", scaled.getPath()));
			finish();
		});
	}
}
