/*
 * Runnable that MsisdnRequestTask posts to the UI thread. It carries the number and the tsId from
 * the OTP reply into showOtpDialog, so the later PasscodeRequestTask can send both.
 */
package com.galmevex.pay;

import android.content.Context;

class ShowOtpDialogTask implements Runnable {
	private final AisPaymentHandler handler;
	private final Context context;
	private final PaymentContext request;
	private final String msisdn;
	private final String tsId;

	ShowOtpDialogTask(AisPaymentHandler handler, Context context, PaymentContext request, String msisdn, String tsId) {
		this.handler = handler;
		this.context = context;
		this.request = request;
		this.msisdn = msisdn;
		this.tsId = tsId;
	}
	@Override
	public void run() {
		handler.showOtpDialog(context, request, msisdn, tsId);
	}
}
