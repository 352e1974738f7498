package com.lanveria.payment.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds at most one progress dialog for the whole process; showing a new one first closes the
 * previous one.
 */
public class BProgressDialogUtil {
	private static ProgressDialog mProgressDialog;

	/**
	 * 显示
	 */
	public static void showDialog(Context context, String message) {
		closeDialog(context);
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	public static void closeDialog(Context context) {
		if (mProgressDialog != null) {
			// The context must be an Activity or this cast throws; while it is finishing the
			// dialog goes with its window and is not dismissed, but the reference is cleared.
			if (!((Activity) context).isFinishing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
