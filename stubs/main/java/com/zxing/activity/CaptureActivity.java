package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;

import standin.sdk.CameraScreen;
import standin.sdk.QrDecoder;

/**
 * Stand-in for the camera bar/QR code scanner (not to be had here): it looks at the camera's
 * picture until it holds a code, decodes it (zxing) and returns RESULT_OK with extra "result";
 * back returns RESULT_CANCELED.
 */
public class CaptureActivity extends CameraScreen {

	@Override
	protected String shutterText() {
		return "重新扫描";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prompt.setText("将二维码/条码放入框内，即可自动扫描");
	}

	@Override
	protected void onResume() {
		super.onResume();
		onShutter();
	}

	@Override
	protected void onShutter() {
		takePicture((jpeg, cam) -> {
			String text = QrDecoder.decode(jpeg);
			if (text == null) {
				prompt.setText("未识别到条码，请对准后重新扫描");
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		});
	}
}
