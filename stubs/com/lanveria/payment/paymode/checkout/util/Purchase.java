/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): one purchase, with the
 * members CheckoutPay reads.
 */
package com.lanveria.payment.paymode.checkout.util;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String developerPayload;

    /**
     * Payload passed apart, not read from json.
     */
    public Purchase(String originalJson, String signature, String developerPayload) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.developerPayload = developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
