package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

/**
 * Stand-in for the social-share SDK: the screen DingTalk answers a share to. It hands the
 * answer (extra "errCode", 0 for done) to the share that waits for it and finishes.
 */
public class DingCallBack extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int errCode = getIntent().getIntExtra("errCode", -2);
		UMShareAPI.get(this).onActivityResult(UMShareAPI.REQUEST_CODE,
				errCode == 0 ? RESULT_OK : RESULT_CANCELED, getIntent());
		finish();
	}
}
