/*
 * Receives billing status broadcasts from the mp payment library and forwards the outcome to the
 * static result callback on LanveriaPayDView, if one is set. The payment code and product name are
 * only logged.
 */
package com.lanveria.payment.paymode.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.view.LanveriaPayDView;

public class PaymentStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Bundle.getInt returns 0 when the key is absent. That value falls into the failure
		// branch.
		int billingStatus = extras.getInt("billing_status");

		BDebug.d("PaymentStatusReceiver", "- payment_code:    " + extras.getString("payment_code"));
		BDebug.d("PaymentStatusReceiver", "- product_name:    " + extras.getString("product_name"));

		// 2: billed, 1: pending
		if (billingStatus == 2) {
			if(LanveriaPayDView.mLanveriaPayResultCallback != null){
				LanveriaPayDView.mLanveriaPayResultCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "Billing Success");
			}
			BDebug.d("PaymentStatusReceiver", "PaymentStatusReceiver billingStatus: billingStatus sucess");

		} else {
			BDebug.d("PaymentStatusReceiver", "PaymentStatusReceiver billingStatus:" + billingStatus);
			// Status 1 (pending) produces no callback, leaving the outcome to a later broadcast.
			// Any other value that is not 2 reports failure.
			if(billingStatus != 1 && LanveriaPayDView.mLanveriaPayResultCallback != null){
				LanveriaPayDView.mLanveriaPayResultCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Billing Failed");
			}
		}
	}
}
