/*
 * Receives payment outcomes, each with a result code and message, plus notice of a created order
 * with its id, mode and data.
 */
package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

public interface ByPayCallback {

	public void onPaySuccess(LanveriaPayResultCodes code, String message);
	public void onPayFailure(LanveriaPayResultCodes code, String message);
	
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> orderMap);
}
