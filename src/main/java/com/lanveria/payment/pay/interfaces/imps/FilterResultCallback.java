/*
 * Passes every callback method unchanged to a wrapped ByPayCallback. Subclasses can override one
 * method to add handling and still forward the call by invoking super. getInternalCallback returns
 * the wrapped instance.
 */
package com.lanveria.payment.pay.interfaces.imps;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;

import java.util.HashMap;

public class FilterResultCallback implements ByPayCallback {

	private ByPayCallback mCallback;
	
	public FilterResultCallback(ByPayCallback callback) {
		mCallback = callback;
	}

	public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
		mCallback.onPaySuccess(code, msg);
	}

	public void onPayFailure(LanveriaPayResultCodes code, String msg) {
		mCallback.onPayFailure(code, msg);
	}

	@Override
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> orderMap) {
		mCallback.onOrderCreated(orderId, pmode, orderMap);
	}
	
	public ByPayCallback getInternalCallback() {
		return mCallback;
	}
}
