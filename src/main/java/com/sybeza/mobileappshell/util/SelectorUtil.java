/*
 * Builds a two-state drawable for views such as the tabs, whose selected flag picks the picture.
 */
package com.sybeza.mobileappshell.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** A drawable that shows one picture when selected and another otherwise. */
public class SelectorUtil {
	public static StateListDrawable getSelector(Drawable normal, Drawable selected) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] {android.R.attr.state_selected}, selected);
		// StateListDrawable uses the first state set that matches, and the empty set matches
		// everything, so it must come after the selected entry.
		d.addState(new int[] {}, normal);
		return d;
	}
}
