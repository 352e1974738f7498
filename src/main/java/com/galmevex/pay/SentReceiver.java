package com.galmevex.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SentReceiver extends BroadcastReceiver {

	private final PaymentContext context;

	SentReceiver(PaymentContext context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		context.getActivity().unregisterReceiver(this);
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			SmsSender.reportResult(context, Client.C_SUCCESS_SENT, "message sent");
			break;
		default:
			SmsSender.reportResult(context, Client.C_JMT_CONN_ERROR, "message sent fail");
			break;
		}
	}
}
