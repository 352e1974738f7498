/*
 * Runs an in-app billing purchase for the checkout mode as a singleton. The caller must call
 * getInstance, then init with a context and callback, then onCreate to build the helper and start
 * its setup. doLanveriaPayment first creates an order. The response then launches the purchase
 * flow, using the order id as the developer payload. The hosting Activity forwards
 * onActivityResult so the helper can finish the flow. The purchase listener checks the payload
 * against the stored orderId, reports the result and consumes the purchase. onDestroy disposes the
 * helper and nulls it, which stops later listener work.
 */
package com.lanveria.payment.paymode.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.SimpleCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;
import com.lanveria.payment.util.BDebug;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckoutPay implements LanveriaPayable {

    private static final String TAG = CheckoutPay.class.getSimpleName();
    /**
     * This is set only by init. Failures and successes from the listeners and from
     * onLaunchPurchase are reported here, not to the callback passed to doLanveriaPayment.
     */
    private ByPayCallback mByPayCallback;

    private Context mContext;
    
    /**
     * The helper is created in onCreate and set to null in onDestroy. Both listeners check it for
     * null and return, so callbacks that arrive after disposal do nothing.
     */
    IabHelper mHelper;
    
    // (arbitrary) request code for the purchase flow
    public static final int REQUEST_CODE = 715928654;
    
    /**
     * Holds the order id from the latest create-order response. It is sent as the developer
     * payload and later compared in verifyDeveloperPayload, and each new launch overwrites it.
     */
    private String orderId;
    
    private static CheckoutPay instance;
    
    /**
     * Lazily creates the single shared instance. init must still be called to supply a context and
     * a callback.
     */
    public static CheckoutPay getInstance() {
        if (null == instance)
            instance = new CheckoutPay();
        
        return instance;
    }
    
    private CheckoutPay() {
    }
    
    /**
     * Must run before onCreate and doLanveriaPayment, because both use mContext, and all result
     * reporting goes to the callback stored here.
     */
    public void init(Context context, ByPayCallback callback) {
        this.mContext = context;
        
        this.mByPayCallback = callback;
    }
    
    @Override
    public void doLanveriaPayment(String productId, String productDesc, final HashMap<String, String> priceMap,
            final ByPayCallback callback) {
        // Order creation runs first through SimpleCreateOrderTask with mode "12", the same value
        // as LanveriaPayProxy.PAY_CHECKOUT. The purchase flow starts only when the task delivers
        // its response to this listener.
        SimpleCreateOrderTask createOrderTask = new SimpleCreateOrderTask(this.mContext,
                new LanveriaOrderCreateCallback<JSONObject>() {
                    
                    @Override
                    public void onCallback(JSONObject respose) {
                        onLaunchPurchase(respose, callback);
                    }
                }, callback, "12");
        createOrderTask.execute(priceMap);
    }
    
    public void onCreate() {
        // Create the helper with an empty public key
        mHelper = new IabHelper(mContext, "");
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                
                // If setup fails, the listener returns silently and no failure reaches the
                // callback.
                if (!result.isSuccess()) {
                    return;
                }
                
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;
                
                // IAB is fully set up. Consume any purchases still pending.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.consumeAllPurchasesAsync();
            }
        });
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // The checks run in order. A failed result is reported and all pending purchases are
        // consumed. A payload mismatch is reported without consuming anything. A success is
        // reported first and consumed afterwards.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;
            
            if (result.isFailure()) {
                mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, result.getMessage());
                mHelper.consumeAllPurchasesAsync();
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "Error purchasing. Authenticity verification failed.");
                return;
            }
            
            Log.d(TAG, "Purchase successful.");
            // The success message joins the purchase JSON and the signature with a marker. For
            // example, JSON {"a":1} and signature xyz give {"a":1}-INAPP_PURCHASE_DATA-xyz.
            mByPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, 
            		purchase.getOriginalJson() + "-INAPP_PURCHASE_DATA-"+purchase.getSignature());
            
            // Purchase successful, consume
            
            Log.d(TAG, "Purchase is gas. Starting gas consumption.");
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };
    
    /**
     * This listener only logs the outcome. Success was already reported before consumption began,
     * so a consume failure does not change what the caller was told.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            
        }
    };
    
    /**
     * Reads PAYCONFID as the store product id and ORDER as the order id. JSONObject.getString
     * throws when a key is absent, and the catch reports that as STATUS_FAILURE. An empty value
     * for either key is also reported as a failure.
     */
    private void onLaunchPurchase(JSONObject respose, final ByPayCallback callback) {
        String message = respose + "";
        BDebug.i(TAG, message);
        try {
            String productId = respose.getString("PAYCONFID");
            orderId = respose.getString("ORDER");
            if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderId)) {
                // mContext must be an Activity here. Any other Context makes the cast throw, and
                // the catch below reports that as a failure.
                mHelper.launchPurchaseFlow((Activity) mContext, productId, REQUEST_CODE,
                                mPurchaseFinishedListener, orderId);
            } else {
                Log.d(TAG, "Product id:" + productId + " Order id:" + orderId);
                if (mByPayCallback != null) {
                    mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "productId or orderId is empty !");
                }
            }
        } catch (Exception e) {
            mByPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "onLaunchPurchase Exception=" + e);
        }
    }
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // The match ignores case, so a payload of "ab12" passes against a stored order id of
        // "AB12".
        String payload = p.getDeveloperPayload();
        
        // The payload must match the order id passed when the purchase flow was launched.
        return payload.equalsIgnoreCase(orderId);
    }

    /**
     * Must be called from the hosting Activity's onActivityResult. Only results carrying
     * REQUEST_CODE are handed to the helper, which needs them to complete the flow launched with
     * that code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            if (requestCode == REQUEST_CODE) {
                if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }
    
    /**
     * Setting mHelper to null is what the listeners' null checks detect, so results arriving after
     * disposal are dropped.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

}
