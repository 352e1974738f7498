/*
 * Stand-in for Google Play in-app billing (the store's billing service cannot be had here), with
 * only the members CheckoutPay calls. It sets up at once, owns no purchases and answers every
 * purchase unpaid. The shop needs it to build and to open the goods screen; the checkout issue
 * makes it what a test can drive.
 */
package com.lanveria.payment.paymode.checkout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    private static final String TAG = "IabHelper";
    private boolean debug;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup");
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    /** Nothing is owned, so nothing is consumed. */
    public void consumeAllPurchasesAsync() {
        log("consume all: nothing owned");
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(false, "Item not owned."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku + " payload " + extraData + ": unpaid");
        listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid."), null);
    }

    /** No purchase flow waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        log("dispose");
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
