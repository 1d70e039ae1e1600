/*
 * Builds the dialog, shows it and returns it. 确定 has no listener, so it only closes the dialog.
 */
package com.pelvobex.hhd;

import android.app.AlertDialog;
import android.content.Context;

/** The dialogs of the NFC read. */
public class Common {

	/** A message with a title and 确定. */
	public static AlertDialog dialogInit(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
