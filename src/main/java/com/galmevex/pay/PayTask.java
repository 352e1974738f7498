package com.galmevex.pay;

import android.app.Activity;

class PayTask implements Runnable {

	private final PaymentContext context;
	private final PaymentHandler operator;

	PayTask(PaymentContext context, PaymentHandler operator) {
		this.context = context;
		this.operator = operator;
	}

	@Override
	public void run() {
		try {
			Activity activity = context.getActivity();

			if (NetworkUtil.isMobileConnected(activity)) {
				operator.pay(context);
			} else if (NetworkUtil.isWifiConnected(activity)) {
				operator.confirm(context);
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
