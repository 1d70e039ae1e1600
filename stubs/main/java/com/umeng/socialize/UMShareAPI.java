package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the social-share SDK: sends a share to the platform's app and reports the
 * answer that comes back through onActivityResult to the share's listener.
 */
public class UMShareAPI {
	public static final int REQUEST_CODE = 10103;
	static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

	private static UMShareAPI instance;
	private UMShareListener pending;
	private SHARE_MEDIA pendingPlatform;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) instance = new UMShareAPI();
		return instance;
	}

	void share(ShareAction action) {
		UMShareListener listener = action.callback;
		SHARE_MEDIA platform = action.platform;
		if (listener != null) listener.onStart(platform);
		String pkg = platform.getPackageName();
		if (pkg == null || !installed(action.activity, pkg)) {
			if (listener != null) listener.onError(platform, new Throwable(NOT_INSTALLED));
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain");
		if (action.web != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, action.web.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, action.web.getDescription() + " " + action.web.toUrl());
		} else {
			send.putExtra(Intent.EXTRA_TEXT, action.text);
		}
		pending = listener;
		pendingPlatform = platform;
		action.activity.startActivityForResult(send, REQUEST_CODE);
	}

	private static boolean installed(Activity activity, String pkg) {
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The platform app's answer: RESULT_OK is a share done, anything else a cancel. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Here only the share this stub started is answered, and only once, and any result but
		// RESULT_OK counts as a cancel; the library passes the result on to its platform handlers.
		if (requestCode != REQUEST_CODE || pending == null) return;
		UMShareListener listener = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK) listener.onResult(pendingPlatform);
		else listener.onCancel(pendingPlatform);
	}
}
