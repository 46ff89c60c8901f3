package com.telbeza.skillshub.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	private static ProgressDialog sProgressDialog;

	/**
	 * Shows a message with an OK button that closes it.
	 */
	public static Dialog showAlertDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Builds, without showing, a dialog whose first button is the negative one and second the
	 * positive one.
	 */
	public static Dialog getTwoButtonDialog(Context context, String title, String message,
			String buttonOneText, DialogInterface.OnClickListener buttonOneListener,
			String buttonTwoText, DialogInterface.OnClickListener buttonTwoListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(buttonOneText, buttonOneListener)
				.setPositiveButton(buttonTwoText, buttonTwoListener).create();
	}

	/**
	 * Shows a wait dialog with the message, or with show false closes the one shown before.
	 */
	public static void showProgress(Context context, String message, boolean show) {
		if (sProgressDialog != null && sProgressDialog.isShowing()) {
			sProgressDialog.dismiss();
		}
		sProgressDialog = show ? ProgressDialog.show(context, "", message, true) : null;
	}
}
