/*
 * Builds AlertDialog-based dialogs: a single-choice picker that closes itself on selection, a
 * multi-choice picker, and a two-button confirm dialog with default button labels.
 */
package com.lanveria.payment.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BDialogUtil {

	private void setBackgroundImage() {

	}

	public static Dialog createPicker(Context context, String[] items,
			final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// -1 preselects no item. The wrapper dismisses the dialog before forwarding the click, and
		// which is the chosen item's index.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();//添加该处代码，在键盘中选择某项时，Dialog可以被正常取消 
				listener.onClick(dialog, which);
			}
		});
		
		return builder.create();
	}

	public static Dialog createMultiPicker(Context context, String[] items,
			DialogInterface.OnMultiChoiceClickListener listener, boolean[] checkedItems) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMultiChoiceItems(items, checkedItems, listener);
		return builder.create();
	}
	
	/**
	 * buttonText is optional: with none, one, or a null entry, each missing label falls back to
	 * the platform OK or Cancel string, because the out-of-range access is caught.
	 */
	public static Dialog createDialog(Context context, String title,
			String msg, final DialogInterface.OnClickListener ok,
			final DialogInterface.OnClickListener cancel, String... buttonText) {
		// set content
		String okText = null;
		
		String cancelText = null;
		// the button text might be empty
		try {
			okText = buttonText[0];
			cancelText = buttonText[1];
		} catch (Exception e) {
		} finally {
			if (okText == null) {
				okText = context.getString(android.R.string.ok);
			}
			if (cancelText == null) {
				cancelText = context.getString(android.R.string.cancel);
			}
		}

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(msg)
				.setNegativeButton(cancelText, cancel)
				.setPositiveButton(okText, ok);
		
		// Cancelling the dialog, for example with the back key, is reported to cancel as if the
		// negative button (BUTTON2) were pressed, so callers handle both the same way.
		if (cancel != null) {
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel.onClick(dialog, AlertDialog.BUTTON2);
				}
			});
		}
		
		
		return alertBuilder.create();
	}
}
