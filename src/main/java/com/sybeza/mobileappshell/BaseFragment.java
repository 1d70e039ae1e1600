/*
 * Provides default hooks for fragments that host a web page: back, reload, loadUrl and clearCache
 * do nothing, and getCallback and getWebView return null until a subclass overrides them. The only
 * state is a load-finished flag, which starts false; callers set it with setLoadWebviewFinish and
 * read it with isLoadWebviewFinish.
 */
package com.sybeza.mobileappshell;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.io.Serializable;

public class BaseFragment extends Fragment implements Serializable {
	private boolean bLoadWebviewFinish = false;
	
	/** 重载此方法实现返回上一个网页 */
	public void back() {
		return;
	}

	/** 重载此方法实现重新加载网页 */
	public void reload() {
		return;
	}

	/** 重载此方法实现加载URL */
	public void loadUrl(String url) {
		return;
	}

	// 子类重写此方法返回回调
	public PageFragment.PageFragmentCallback getCallback() {
		return null;
	}

	/** 子类重载此方法实现清除缓存 */
	public void clearCache() {
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public WebView getWebView() {
		return null;
	}

	public boolean isLoadWebviewFinish() {
		return bLoadWebviewFinish;
	}

	public void setLoadWebviewFinish(boolean isFinish) {
		this.bLoadWebviewFinish = isFinish;
	}
}
