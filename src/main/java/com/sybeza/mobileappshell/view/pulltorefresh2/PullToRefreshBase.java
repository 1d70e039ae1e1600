/*
 * Wraps a view made by the subclass, filling the layout, and watches touches before they reach it.
 * A downward drag from the press point longer than PULL_DP, scaled by density, while the subclass
 * reports its top showing, fires onRefresh once and takes over the gesture. The refreshing flag
 * blocks further refreshes until the owner calls onRefreshComplete; setMode(MODE_DISABLED) turns
 * pulling off.
 */
package com.sybeza.mobileappshell.view.pulltorefresh2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a scrollable view; pulling it down from its top asks the listener to refresh, while the
 * mode allows it (MODE_DISABLED: never).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final int MODE_DISABLED = 0, MODE_PULL_FROM_START = 1;
	/**
	 * Pull distance in dp; at density 2 the drag must pass 128 px.
	 */
	private static final float PULL_DP = 64;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private OnRefreshListener listener;
	private int mode = MODE_PULL_FROM_START;
	/**
	 * Set when onRefresh fires and cleared only by onRefreshComplete, so an owner that never calls
	 * it gets a single refresh.
	 */
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Runs inside the base constructor, before the subclass's own fields are set, so overrides
		// must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its top, so that a pull down is a pull to refresh. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Each gesture's distance is measured from where its touch went down.
		if (e.getAction() == MotionEvent.ACTION_DOWN) downY = e.getY();
		if (e.getAction() == MotionEvent.ACTION_MOVE && mode == MODE_PULL_FROM_START && !refreshing && isReadyForPull()
				&& e.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
			refreshing = true;
			if (listener != null) listener.onRefresh();
			// Returning true intercepts: the child gets ACTION_CANCEL and the rest of the gesture
			// goes to this layout's onTouchEvent.
			return true;
		}
		// All other events go on to the child, so normal scrolling keeps working.
		return false;
	}
}
