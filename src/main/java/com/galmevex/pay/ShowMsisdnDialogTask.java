/*
 * Runnable that AisPaymentHandler posts to the UI thread during DCB confirm, so showMsisdnDialog
 * builds its dialog there.
 */
package com.galmevex.pay;

class ShowMsisdnDialogTask implements Runnable {
	private final AisPaymentHandler handler;
	private final PaymentContext request;

	ShowMsisdnDialogTask(AisPaymentHandler handler, PaymentContext request) {
		this.handler = handler;
		this.request = request;
	}

	@Override
	public void run() {
		// 显示一个对话框
		handler.showMsisdnDialog(request);
	}
}
