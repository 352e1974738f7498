package com.lanveria.ddzcamera.widget;

import android.app.Activity;

import com.lanveria.app.common.LanveriaProgressDialog;

/**
 * The app's spinner with a tip, shown while the camera screens work or upload.
 */
public class CameraProgressDialog extends LanveriaProgressDialog {

	protected CameraProgressDialog(Activity activity, String tips) {
		super(activity, tips);
	}

	/**
	 * Builds and shows the dialog in one step. Keep the returned dialog to hand to dismiss(),
	 * which also accepts null.
	 */
	public static CameraProgressDialog show(Activity activity, String tips) {
		CameraProgressDialog dialog = new CameraProgressDialog(activity, tips);
		dialog.show();
		return dialog;
	}

	/** Dismisses dialog when there is one and it shows. */
	public static void dismiss(CameraProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
