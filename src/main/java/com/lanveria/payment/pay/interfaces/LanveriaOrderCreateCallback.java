/*
 * Receives the response of an order-creation step, typed by T.
 */
package com.lanveria.payment.pay.interfaces;

public interface LanveriaOrderCreateCallback<T> {
	public void onCallback(T response);
}
