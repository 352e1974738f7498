/*
 * Subclasses the mp library's PaymentActivity. onCreate reads the three extras that Fortumo puts
 * in the intent and at once submits a payment request built from them. onResume closes the
 * activity the second time it runs, that is, when the payment screen returns.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.Intent;
import android.os.Bundle;

import com.lanveria.payment.R;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

public class FortumoPayActivity extends PaymentActivity {

	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String productName = i.getStringExtra("productName");
		String serverId = i.getStringExtra("serverId");
		String appSecret = i.getStringExtra("appSecret");
		initPay(productName, serverId, appSecret);
	}

	private void initPay(String productName, String serviceId, String appSecret) {
		// Payment status broadcasts are enabled for this action string before the request is made.
		MpUtils.enablePaymentBroadcast(this, "com.lanveria.bypayment.demo.PAYMENT_INFO");

		PaymentRequest.PaymentRequestBuilder aBuilder = new PaymentRequest.PaymentRequestBuilder();
		aBuilder.setService(serviceId, appSecret);
		// The display text comes from the app's try_buy string and the icon from the launcher
		// drawable.
		aBuilder.setDisplayString(this.getApplication().getString(R.string.try_buy));
		aBuilder.setProductName(productName);
		aBuilder.setIcon(R.drawable.ic_launcher);
		PaymentRequest payment= aBuilder.build();
		this.makePayment(payment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// close once the payment screen returns
		if (!isFirst) {
			finish();
		}
		isFirst = false;
	}
}
