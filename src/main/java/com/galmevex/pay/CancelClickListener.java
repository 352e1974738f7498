/*
 * Cancel button of the OTP dialog: resets the dialog's private mShowing flag to true in case a
 * rejected entry left it false, then reports C_USER_CANCEL and cancels the dialog.
 */
package com.galmevex.pay;

import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Field;

class CancelClickListener implements DialogInterface.OnClickListener {
	private final PaymentContext request;

	CancelClickListener(PaymentContext request) {
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, true);// 恢复原值，使对话框能够关闭
		} catch (Exception ex) {
			Log.w("ClientAis", ex);
		}
		// 用户取消了付款
		Client.sendResult(request, Client.C_USER_CANCEL, "User Cancel");
		dialog.cancel();
	}
}
