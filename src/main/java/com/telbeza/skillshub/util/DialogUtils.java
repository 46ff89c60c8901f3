package com.telbeza.skillshub.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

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
}
