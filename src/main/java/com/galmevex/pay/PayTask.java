package com.galmevex.pay;

import android.app.Activity;

class PayTask implements Runnable {

	private final PaymentContext context;
	private final PaymentHandler payHandler;

	PayTask(PaymentContext context, PaymentHandler payHandler) {
		this.context = context;
		this.payHandler = payHandler;
	}

	@Override
	public void run() {
		try {
			Activity activity = context.getActivity();

			if (NetworkUtil.isMobileConnected(activity)) {
				payHandler.pay(context);
			} else if (NetworkUtil.isWifiConnected(activity)) {
				payHandler.confirm(context);
			} else {
				Client.sendResult(context, Client.C_JMT_CONN_ERROR, "network not connected");
			}
		} catch (PayException pe) {
			Client.sendResult(context, pe.getStatusCode(), pe.getMessage());
			Client.showDebugError(pe);
		} catch (Exception e) {
			Client.sendResult(context, Client.C_JMT_INNER_ERROR, e.getMessage());
			Client.showDebugError(e);
		}
	}
}
