package com.megvii.livenesslib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.sdk.CameraScreen;

/**
 * Stand-in for the liveness engine (not to be had here; it judges no face). For each of the
 * "count" actions (extra, in the order "sort" names) the shutter takes a face picture from the
 * camera; then it returns RESULT_OK with extra "result": JSON {"result": message, "images":
 * [Base64 JPEG, ...]}. Back returns RESULT_CANCELED.
 */
public class LivenessActivity extends CameraScreen {
	private final JSONArray images = new JSONArray();
	private int count;

	@Override
	protected String shutterText() {
		return "开始";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = getIntent().getIntExtra("count", 3);
		prompt.setText("请正对屏幕，按提示完成动作 " + getIntent().getStringExtra("sort"));
	}

	@Override
	protected void onShutter() {
		takePicture((jpeg, cam) -> {
			images.put(Base64.encodeToString(jpeg, Base64.NO_WRAP));
			if (images.length() < count) {
				prompt.setText("第" + (images.length() + 1) + "个动作");
				return;
			}
			JSONObject result = new JSONObject();
			try {
				result.put("result", "验证成功").put("images", images);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
			finish();
		});
	}
}
