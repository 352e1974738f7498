/*
 * Starts a payment for a product and reports results to a ByPayCallback.
 */
package com.lanveria.payment.pay.interfaces;

import java.util.HashMap;

public interface LanveriaPayable {
	public void doLanveriaPayment(String productId, String productDesc, HashMap<String, String> priceMap, ByPayCallback callback);
}
