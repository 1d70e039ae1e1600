/*
 * Turns every child view into a tab: each child gets a click listener when it is added. Clicks and
 * setCurrentTab both go through select, which marks exactly one child selected and tells the
 * listener, with a flag saying whether the user clicked.
 */
package com.sybeza.mobileappshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of tabs (its children): one is selected; choosing one tells the listener. */
public class MyTabWidget extends LinearLayout {

	public interface OnMyTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex, boolean clicked);
	}

	private OnMyTabSelectionChanged listener;
	/**
	 * -1 until a tab is first selected.
	 */
	private int current = -1;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// The index is taken when the child is added, so it matches the child's position only
		// while children are added at the end and none are removed.
		final int index = indexOfChild(child);
		child.setOnClickListener(v -> select(index, true));
	}

	public void setSelectionChangedListener(OnMyTabSelectionChanged listener) {
		this.listener = listener;
	}

	/** Selects the tab and shows it, as if chosen but not by the user. */
	public void setCurrentTab(int index) {
		select(index, false);
	}

	public int getCurrentTab() {
		return current;
	}

	private void select(int index, boolean clicked) {
		// An index that is out of range, including -1, changes nothing and tells no one.
		if (index < 0 || index >= getChildCount()) return;
		current = index;
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
		// Fires even when the tab chosen is already the current one.
		if (listener != null) listener.onTabSelectionChanged(index, clicked);
	}
}
