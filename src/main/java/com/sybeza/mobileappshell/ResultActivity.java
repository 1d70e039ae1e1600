/*
 * Parses the result extra as JSON, shows its result text and stores up to three face images
 * through App.saveLivePics as soon as the screen opens, so the pictures are kept even if the user
 * leaves by back. RESULT_OK is set whether or not parsing succeeded.
 */
package com.sybeza.mobileappshell;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the liveness check's result (the JSON LivenessActivity returns: its message and the face
 * pictures), keeps the three face pictures for App.getLivePic1/2/3 ("" for a missing one) and
 * returns RESULT_OK when closed.
 */
public class ResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		String[] faces = {"", "", ""};
		String message;
		try {
			JSONObject result = new JSONObject(getIntent().getStringExtra("result"));
			message = result.optString("result");
			JSONArray images = result.optJSONArray("images");
			// Takes at most the first three images; with two images faces[2] stays "", and with
			// none all three do.
			for (int i = 0; images != null && i < Math.min(3, images.length()); i++) faces[i] = images.getString(i);
		} catch (JSONException | NullPointerException e) {
			// Any faces read before the exception stay in the array and are still saved below.
			message = "检测失败";
		}
		App.saveLivePics(faces[0], faces[1], faces[2]);
		((TextView) findViewById(R.id.result_text_result)).setText(message);
		findViewById(R.id.btn_ok).setOnClickListener(v -> finish());
		setResult(RESULT_OK);
	}
}
