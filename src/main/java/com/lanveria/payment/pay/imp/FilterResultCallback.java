package com.lanveria.payment.pay.imp;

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
	public void onOrderCreated(String orderId, String cpId, HashMap<?, ?> orderMap) {
		mCallback.onOrderCreated(orderId, cpId, orderMap);
	}
	
	public ByPayCallback getInternalCallback() {
		return mCallback;
	}
}
