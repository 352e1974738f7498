/*
 * Generic one-method callback that receives a single value of type T.
 */
package com.lanveria.payment.util;

public interface Callback<T> {

	public void onCallback(T t);
}
