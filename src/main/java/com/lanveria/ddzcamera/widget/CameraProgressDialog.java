package com.lanveria.ddzcamera.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a tip, shown while the camera screens work or upload.
 */
public class CameraProgressDialog extends AlertDialog {

	public interface onCancelListener {
		void onCancel();
	}

	protected CameraProgressDialog(Context context, String tips) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(24, 24, 24, 24);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(tips);
		text.setPadding(24, 0, 0, 0);
		layout.addView(text);
		setView(layout);
		setCancelable(false);
	}

	public static CameraProgressDialog show(Context context, String tips) {
		CameraProgressDialog dialog = new CameraProgressDialog(context, tips);
		dialog.show();
		return dialog;
	}

	/** Dismisses dialog when there is one and it shows. */
	public static void dismiss(CameraProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Makes the dialog cancelable by the back key; a cancel calls listener.onCancel(). */
	public void setOnCancelListener(final onCancelListener listener) {
		setCancelable(true);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}
}
