/*
 * OK button of the OTP dialog. It accepts exactly four characters; other input gets a format hint,
 * and the dialog stays open because its private mShowing flag is set to false. Valid input starts
 * PasscodeRequestTask on a new thread, passing the number and the tsId from the OTP request. It
 * then cancels the dialog and restores the flag.
 */
package com.galmevex.pay;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

class PasscodeClickListener implements DialogInterface.OnClickListener {
	private final EditText input;
	private final TextView label;
	private final PaymentContext request;
	private final String msisdn;
	private final String tsId;

	PasscodeClickListener(EditText input, TextView label, PaymentContext request, String msisdn, String tsId) {
		this.input = input;
		this.label = label;
		this.request = request;
		this.msisdn = msisdn;
		this.tsId = tsId;
	}
	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// 用户输入了PassCode
		String otpPwd = input.getText().toString();
		// Only the length is checked, so abcd passes while 123 and 12345 fail.
		if (otpPwd == null || otpPwd.length() != 4) {
			label.setText("ตัวอย่างรูปแบบการใส่รหัส : 1234");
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

		// The code itself is kept out of the log.
		Log.i("ClientAis", "opt pwd entered");

		Runnable task = new PasscodeRequestTask(request, msisdn, tsId, otpPwd);
		new Thread(task).start();

		dialog.cancel();

		try {
			Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dialog, true);// 恢复原值，使对话框能够关闭
		} catch (Exception ex) {
			Log.w("ClientAis", ex);
		}
	}
}
