/*
 * Supplies a plain WebView as the refreshable view and treats it as ready to pull when it is
 * scrolled to its top.
 */
package com.sybeza.mobileappshell.view.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that is pulled down to refresh. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are not passed on; the WebView is built with the context alone.
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// A scroll position of 0 means the page shows its top, the only place where a pull down
		// refreshes.
		return getRefreshableView().getScrollY() == 0;
	}
}
