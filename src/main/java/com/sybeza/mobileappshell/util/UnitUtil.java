/*
 * Converts dp to pixels at the screen's density.
 */
package com.sybeza.mobileappshell.util;

import android.content.Context;

/** Density-independent pixels into pixels. */
public class UnitUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, cast
		// to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
