/*
 * Receives a payment's result: success with a third-party payment id, or failure with a message.
 */
package com.lanveria.payment.interfaces;

public interface IPayCallback {
    public void onSuccess(int paymentCode, String thirdPayId);

    public void onFailure(int paymentCode, String msg);
}
