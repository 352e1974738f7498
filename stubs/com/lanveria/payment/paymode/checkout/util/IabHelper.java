/*
 * Stand-in for Google Play in-app billing (the store and its billing service cannot be had here),
 * with only the members CheckoutPay calls. Setup succeeds at once. launchPurchaseFlow opens the
 * store's purchase screen (PurchaseScreen below) for a result; the screen answers unpaid
 * (RESULT_CANCELED, RESPONSE_CODE 1) unless a test's own call to payNextPurchase() has the store
 * paid for the next purchase. The answer reaches the activity's onActivityResult, which the app
 * hands to handleActivityResult. A paid purchase stays owned until it is consumed.
 */
package com.lanveria.payment.paymode.checkout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String ITEM_ID = "ITEM_ID";
    static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    /** The store's side: purchases paid for and not consumed (their purchase data). */
    private static final List<String> owned = new ArrayList<String>();
    private static boolean payNext;
    private static int purchases;

    private boolean debug;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** A test's own call: the store is paid for the next purchase only. */
    public static void payNextPurchase() {
        payNext = true;
    }

    /**
     * The key is ignored. The real IabHelper verifies each purchase's signature with it; this one
     * verifies none.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup");
        // Answers success at once on the caller's thread. The real helper binds the billing
        // service and answers later.
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void consumeAllPurchasesAsync() {
        synchronized (owned) {
            log("consume all: " + owned.size() + " owned");
            owned.clear();
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed;
        synchronized (owned) {
            consumed = owned.remove(purchase.getOriginalJson());
        }
        listener.onConsumeFinished(purchase, new IabResult(consumed, consumed ? "Successful consume." : "Item not owned."));
    }

    /** Opens the store's purchase screen for sku; its answer comes back as the activity's result. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku + " payload " + extraData);
        this.requestCode = requestCode;
        purchaseListener = listener;
        // Opens a local screen by class. The real helper gets a buy intent from the billing
        // service and starts it with startIntentSenderForResult.
        activity.startActivityForResult(new Intent(activity, PurchaseScreen.class).putExtra(ITEM_ID, sku)
                .putExtra(DEVELOPER_PAYLOAD, extraData), requestCode);
    }

    /** The purchase screen's answer to the flow waiting for requestCode; false when none waits. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? -1 : data.getIntExtra(RESPONSE_CODE, 0);
        String json = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != 0 || json == null) {
            listener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid (response " + response + ")."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(json, data.getStringExtra(INAPP_DATA_SIGNATURE),
                    new JSONObject(json).optString("developerPayload"));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(false, "Bad purchase data."), null);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(true, "Success."), purchase);
        return true;
    }

    public void dispose() {
        log("dispose");
        purchaseListener = null;
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /** The store's purchase screen: answers at once, unpaid unless payNextPurchase() was called. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent();
            System.out.println("google play purchase " + getIntent().getStringExtra(ITEM_ID) + " payload "
                    + getIntent().getStringExtra(DEVELOPER_PAYLOAD) + (payNext ? ": paid" : ": unpaid"));
            if (payNext) {
                payNext = false;
                try {
                    String json = new JSONObject().put("orderId", "GPA." + (++purchases))
                            .put("packageName", getPackageName())
                            .put("productId", getIntent().getStringExtra(ITEM_ID))
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", getIntent().getStringExtra(DEVELOPER_PAYLOAD))
                            .put("purchaseToken", "token." + purchases).toString();
                    synchronized (owned) {
                        owned.add(json);
                    }
                    // No store key here: the signature is the data's SHA-256, Base64.
                    String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                            .digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                    answer.putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, json)
                            .putExtra(INAPP_DATA_SIGNATURE, signature);
                    setResult(RESULT_OK, answer);
                } catch (Exception e) {
                    setResult(RESULT_CANCELED, answer.putExtra(RESPONSE_CODE, 6));
                }
            } else {
                setResult(RESULT_CANCELED, answer.putExtra(RESPONSE_CODE, 1));
            }
            finish();
        }
    }
}
