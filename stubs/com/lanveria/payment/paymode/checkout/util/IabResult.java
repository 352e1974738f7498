/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): the outcome of one billing
 * call, with the members CheckoutPay uses.
 */
package com.lanveria.payment.paymode.checkout.util;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * A flag in place of a response code.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
