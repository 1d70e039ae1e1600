/*
 * Forwards WebView load progress to a Handler as a message whose what is the percentage, 0 to 100;
 * the activity argument is not kept.
 */
package com.sybeza.mobileappshell.webview;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Tells the page's handler how far the page has loaded: what is the percentage. */
public class SelfChromeClient extends WebChromeClient {
	private final Handler progress;

	public SelfChromeClient(Activity activity, Handler progress) {
		this.progress = progress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Sends an empty message, so the handler reads the percentage from msg.what, for example
		// 75 at three quarters loaded.
		progress.sendEmptyMessage(newProgress);
	}
}
