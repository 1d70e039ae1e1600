package standin.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Part of the stand-ins for the camera scanner and the OCR engine (vendor code, not to be had
 * here): reads the bar or QR code in a picture with zxing.
 */
public class QrDecoder {

	/** @return the code's text, null when the picture holds none */
	public static String decode(byte[] jpeg) {
		Bitmap bmp = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bmp == null) return null;
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
