/*
 * OK button of the number dialog. It accepts only 11-character input starting with 66. Other input
 * gets a hint, and the dialog stays open because its private mShowing flag is set to false. Valid
 * input closes the dialog, restores the flag and starts MsisdnRequestTask on a new thread to
 * request the OTP.
 */
package com.galmevex.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

class MsisdnClickListener implements DialogInterface.OnClickListener {
	private final AisPaymentHandler handler;
	private final EditText input;
	private final TextView label;
	private final PaymentContext request;
	private final Context context;

	MsisdnClickListener(AisPaymentHandler handler, EditText input, TextView label, PaymentContext request, Context context) {
		this.handler = handler;
		this.input = input;
		this.label = label;
		this.request = request;
		this.context = context;
	}
	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// MSISDN验证, 判断是否符合要求
		String msisdn = input.getText().toString();
		// For example, 66123456789 passes, 0812345678 fails on the prefix and 661234 fails on
		// length.
		if (msisdn == null || !msisdn.startsWith("66") || msisdn.length() != 11) {
			label.setText("ตัวอย่างเช่น : 66123456789");
			label.setVisibility(View.VISIBLE);
			try {
				Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
				f.setAccessible(true);
				f.set(dialog, false);// 阻止对话框关闭
			} catch (Exception ex) {
				Log.w("ClientAis", ex);
			}
			return;
		}

		Log.i("ClientAis", msisdn);

		dialog.cancel();

		try {
			Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, true);// 恢复原值，使对话框能够关闭
		} catch (Exception ex) {
			Log.w("ClientAis", ex);
		}

		Runnable task = new MsisdnRequestTask(handler, msisdn, request, context);
		// The network call runs off the UI thread; the task posts the OTP dialog back to the UI
		// thread itself.
		new Thread(task).start();

	}
}
