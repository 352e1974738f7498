/*
 * Posts a card-paid order to CREATE_ORDER_URL and reports the outcome through the pay callback.
 * doInBackground copies the order fields and the card code and password from the caller's first
 * map into a new request map. It then adds the fixed pmode from getPmode and the SIM's IMSI. It
 * parses the reply as JSON: a RET of 1 reports success and returns the parsed object, while any
 * other RET or unparseable text reports failure and returns null. That return value is handed on
 * to the superclass's onPostExecute.
 */
package com.lanveria.payment.paymode.mycard;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.DirectlyCreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.SimUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardCreateOrderTask extends DirectlyCreateOrderTask<JSONObject> {
    
    /** The card-order address; a run points it at the loopback stand-in. */
    public static String CREATE_ORDER_URL = "https://pay.provider.example/card_create_order_new.php";

    /**
     * Holds the order id last passed to getResultFromJSON.
     */
    private String mOrderId;

    public MyCardCreateOrderTask(Context context, LanveriaOrderCreateCallback<JSONObject> orderCallback,
                            ByPayCallback payCallback) {
        super(context, orderCallback, payCallback);
    }

    @Override
    protected String getPmode() {
        // A fixed pmode for the card flow; doInBackground sends this rather than any pmode in the
        // caller's map.
        return "11";
    }

    @Override
    protected JSONObject doInBackground(HashMap<String, String>... maps) {
        String cardNo, cardPwd, amt, sid, appid, pmode, ptype, sitemid;
        
        // Only the first map is read; an empty varargs call would throw
        // ArrayIndexOutOfBoundsException here.
        HashMap<String, String> hashMap = maps[0];
        amt = hashMap.get("amt");
        sid = hashMap.get("sid");
        appid = hashMap.get("appid");
        pmode = getPmode();
        ptype = hashMap.get("ptype");
        sitemid = hashMap.get("sitemid");
        cardNo = hashMap.get("mycardcode");
        cardPwd = hashMap.get("mycardpwd");
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("sid", sid);
        paramHashMap.put("appid", appid);
        paramHashMap.put("sitemid", sitemid);
        paramHashMap.put("mid", hashMap.get("mid"));
        paramHashMap.put("pmode", pmode);
        paramHashMap.put("amt", amt);
        paramHashMap.put("ptype", ptype);
        paramHashMap.put("mid", hashMap.get("mid"));
        paramHashMap.put("id", hashMap.get("productId"));
        paramHashMap.put("mycardcode", cardNo);
        paramHashMap.put("mycardpwd", cardPwd);
        paramHashMap.put("imsi", SimUtil.getImsi(mContext));

        HashMap<String, Object> maps2 = BHttpRequest.requestmyCardPost(mContext,
                CREATE_ORDER_URL, paramHashMap);

        // Reads the raw response under "result" (never null: requestmyCardPost always puts a
        // text there); if it is not JSON, the JSONException branch reports failure with that text.
        String result = (String) maps2.get("result");
        Log.d(TAG, "充值卡result = " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when RET is missing or not numeric, so that case ends in
            // the catch branch as a failure carrying the raw text.
            int retCode = jsonObject.getInt("RET");
            if (retCode == 1) {
                mPayCallback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
                return jsonObject;
            } else {
                mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
        }
        return null;
    }
    
    @Override
    protected JSONObject getResultFromJSON(String orderId, JSONObject result) throws JSONException {
        // Records the order id and passes the parsed reply through unchanged.
        this.mOrderId = orderId;
        return result;
    }
    
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
    }

}
