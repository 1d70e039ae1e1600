/*
 * Builds the alert, shows it at once and returns it. Back and outside taps can't cancel it, so
 * only the button, labelled from a string resource id, closes it.
 */
package com.pelvobex.clientlib.peripheral;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with one confirming button. */
public class ConfirmDialog {

	public static AlertDialog showConfirmDlg(Context ctx, String message, int buttonText,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(ctx).setMessage(message).setCancelable(false)
				.setPositiveButton(buttonText, listener).show();
	}
}
