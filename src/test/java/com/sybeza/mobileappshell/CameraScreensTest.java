/*
 * Drives the camera, ID-card OCR, signature pad, code scanner and liveness screens under
 * Robolectric with native graphics, feeding frames through the StandInCamera shadow. Helpers build
 * JPEG pictures (a plain colour or a QR code), run the main looper and find buttons by their text;
 * DeviceCommandsTest reuses qrPicture, plainPicture and button. Each test sets what the camera
 * shows before building the activity, then clicks and idles the looper so posted work runs. It
 * then checks the result code, the result intent, and the files or App fields the screen wrote.
 */
package com.sybeza.mobileappshell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.megvii.livenesslib.LivenessActivity;
import com.pelvobex.tools.util.elecSignature.SignActivity;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import scan.idcard.reg.CameraActitivy;
import scan.idcard.reg.SunnadaOcr;
import standin.StandInCamera;

/** The camera, OCR, signature, scanner and liveness screens, from the intents their callers send. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandInCamera.class)
public class CameraScreensTest {

	/**
	 * Quality 95 JPEG. takePictureWritesTheShotForTheCaller compares these exact bytes with the
	 * file the screen writes, so the same array must be passed to StandInCamera.show.
	 */
	static byte[] jpeg(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A picture holding a QR code of text. */
	public static byte[] qrPicture(String text) throws Exception {
		// A 300 by 300 matrix with UTF-8 set, so the Chinese ID-card fields survive encoding. The
		// matrix is then copied pixel by pixel as black on white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return jpeg(bmp);
	}

	/**
	 * A 64 by 48 picture of one colour with no code in it. Tests use it where scanning or
	 * recognition must fail, or where only the bytes matter.
	 */
	public static byte[] plainPicture(int color) {
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return jpeg(bmp);
	}

	/**
	 * Runs every task queued on the main looper, so results a screen posts after a click have
	 * arrived before the test asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Button button(Activity a, String text) {
		return find((ViewGroup) a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search of the view tree for a Button whose text equals text exactly; it returns
	 * the first match, or null when none is found. A child group that holds a match is searched a
	 * second time to return it.
	 */
	private static Button find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
			if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) return find((ViewGroup) v, text);
		}
		return null;
	}

	@Test
	public void takePictureWritesTheShotForTheCaller() throws Exception {
		byte[] red = plainPicture(Color.RED), blue = plainPicture(Color.BLUE);
		// The camera screen writes each shot to this fixed file. The second, blue round proves the
		// file holds the new shot and not the red one left from the first round.
		File shot = new File(Environment.getExternalStorageDirectory(), "tempIDcard.jpg");
		for (byte[] picture : new byte[][] {red, blue}) {
			StandInCamera.show(picture);
			CameraActivityNew camera = Robolectric.buildActivity(CameraActivityNew.class).setup().get();
			camera.findViewById(R.id.camera_shutter).performClick();
			idle();
			assertTrue(camera.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
			assertArrayEquals(picture, Files.readAllBytes(shot.toPath()));
		}
		CameraActivityNew camera = Robolectric.buildActivity(CameraActivityNew.class).setup().get();
		// Going back ends the screen with RESULT_CANCELED.
		camera.findViewById(R.id.camera_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	@Test
	public void photographsAndRecognisesIdCards() throws Exception {
		// Each card's six fields are joined with '|' into the QR text, and recognise must return
		// the same six strings in the same order.
		String[][] cards = {{"张三", "男", "汉", "19900101", "北京市东城区景山前街4号", "11010119900101123X"},
				{"李四娜", "女", "回", "19851231", "上海市黄浦区中山东一路1号", "310101198512312345"}};
		for (String[] card : cards) {
			StandInCamera.show(qrPicture(String.join("|", card)));
			CameraActitivy camera = Robolectric.buildActivity(CameraActitivy.class,
					new Intent().putExtra("isMyCard", true).putExtra("allow", true)).setup().get();
			button(camera, "拍照").performClick();
			idle();
			assertEquals(0, shadowOf(camera).getResultCode());
			Intent data = shadowOf(camera).getResultIntent();
			// The result carries two paths: pic_scale_path must name a non-empty file, and the OCR
			// reads the picture at pic_path.
			assertTrue(new File(data.getStringExtra("pic_scale_path")).length() > 0);
			assertArrayEquals(card, SunnadaOcr.getInstance().recognise(data.getStringExtra("pic_path")));
		}
		// A grey picture holds no QR code, so recognise returns null for it.
		StandInCamera.show(plainPicture(Color.GRAY));
		CameraActitivy camera = Robolectric.buildActivity(CameraActitivy.class).setup().get();
		button(camera, "拍照").performClick();
		idle();
		assertNull(SunnadaOcr.getInstance().recognise(shadowOf(camera).getResultIntent().getStringExtra("pic_path")));

		camera = Robolectric.buildActivity(CameraActitivy.class).setup().get();
		// Pressing back leaves no result intent at all.
		camera.onBackPressed();
		assertNull(shadowOf(camera).getResultIntent());
	}

	@Test
	public void signKeepsTheDrawing() {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		// The drawing pad is the container's first child. It is measured and laid out at 400 by
		// 200 by hand so that touches at the given coordinates land inside it.
		View pad = ((FrameLayout) sign.findViewById(R.id.view_elecsign)).getChildAt(0);
		pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 400, 200);
		long t = SystemClock.uptimeMillis();
		// One horizontal stroke from (20,100) to (380,100), with every event at the same time.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 380, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 380, 100, 0));
		sign.findViewById(R.id.tablet_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		// Because & binds tighter than |, the left side is pixel | 0xFF000000, which forces full
		// alpha. A black pixel on the stroke at (200,100) therefore matches, while (200,20), far
		// above the stroke, must stay white.
		assertEquals(Color.BLACK, App.sign.getPixel(200, 100) | 0xFF000000 & Color.BLACK);
		assertEquals(Color.WHITE, App.sign.getPixel(200, 20));

		sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		sign.findViewById(R.id.tablet_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
	}

	@Test
	public void scansBarAndQrCodes() throws Exception {
		// A URL and a 13-digit number, both encoded as QR codes. The scanner must return each text
		// unchanged under "result".
		for (String text : new String[] {"http://127.0.0.1:18080/app/order?id=42", "6901234567892"}) {
			StandInCamera.show(qrPicture(text));
			CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
			idle();
			assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
			assertEquals(text, shadowOf(scan).getResultIntent().getStringExtra("result"));
		}
		StandInCamera.show(plainPicture(Color.GRAY));
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		idle();
		// With nothing decodable, the scanner stays open instead of finishing; only back ends it,
		// and then with RESULT_CANCELED.
		assertTrue(!scan.isFinishing());
		scan.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
	}

	@Test
	public void livenessKeepsTheFacesForTheCaller() {
		byte[][] faces = {plainPicture(Color.RED), plainPicture(Color.GREEN), plainPicture(Color.BLUE)};
		// Three frames for a count of 3 and three actions. "开始" is clicked once per action, with
		// the looper idled after each click.
		StandInCamera.show(faces);
		LivenessActivity live = Robolectric.buildActivity(LivenessActivity.class,
				new Intent().putExtra("count", 3).putExtra("sort", "blink,mouth,yaw")).setup().get();
		for (int i = 0; i < 3; i++) {
			button(live, "开始").performClick();
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
		String result = shadowOf(live).getResultIntent().getStringExtra("result");

		// ResultActivity gets the result string as the liveness screen returned it. It shows the
		// success text, returns RESULT_OK, and stores the faces in App as Base64 without line
		// breaks: face 0 as pic 1 and face 2 as pic 3.
		ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("result", result)).setup().get();
		assertEquals("验证成功", ((TextView) shown.findViewById(R.id.result_text_result)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
		assertEquals(Base64.encodeToString(faces[0], Base64.NO_WRAP), App.getLivePic1());
		assertEquals(Base64.encodeToString(faces[2], Base64.NO_WRAP), App.getLivePic3());

		// A second run with a count of 2 and a single frame. Afterwards pic 2 holds that frame and
		// pic 3 reads empty, so the third face from the earlier three-face run does not linger.
		StandInCamera.show(faces[1]);
		live = Robolectric.buildActivity(LivenessActivity.class, new Intent().putExtra("count", 2).putExtra("sort", "blink")).setup().get();
		button(live, "开始").performClick();
		idle();
		button(live, "开始").performClick();
		idle();
		Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("result", shadowOf(live).getResultIntent().getStringExtra("result"))).setup();
		assertEquals(Base64.encodeToString(faces[1], Base64.NO_WRAP), App.getLivePic2());
		assertEquals("", App.getLivePic3());
	}
}
