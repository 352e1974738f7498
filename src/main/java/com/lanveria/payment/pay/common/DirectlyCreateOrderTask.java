/*
 * Order-creation task that builds its own request: it reads sum, ids and product fields from the
 * product map, takes the pay mode from getPmode, adds the IMSI, sends a GET to payment/create and
 * parses the JSON reply. On success it notifies the ByPayCallback and returns whatever
 * getResultFromJSON builds; on failure it reports to onPayFailure and returns null. PayDataUtility
 * records a createOrder event before the request and a finishOrder event after it.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.SimUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DirectlyCreateOrderTask<T> extends CreateOrderTask<T> {
    public static final String RESULT_KEY_RET = "RET";
    public static final String RESPONSE_KEY_CODE = "code";
    public static final String RESPONSE_KEY_RESULT = "result";
    public static final String RESULT_KEY_ORDER = "ORDER";
    public static final String MAP_KEY_RESULT = "result";
    protected final ByPayCallback mPayCallback;
    private String mOrderId;

    public DirectlyCreateOrderTask(Context context, LanveriaOrderCreateCallback<T> orderCallback, ByPayCallback payCallback) {
        super(context, orderCallback);
        this.mPayCallback = payCallback;
    }

    /**
     * This hook runs after the default parameters are set and before the request, letting
     * subclasses edit urlParams; it is empty by default.
     */
    protected void onParamsReady(HashMap<String, String> goodsParams, HashMap<String, String> urlParams) {

    }

    protected abstract String getPmode();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Logged before any order id exists, so the id argument is empty.
        PayDataUtility.addPayData("createOrder", getPmode(), "");
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Runs after the order callback; mOrderId is null when the request failed before an order
        // id was read.
        PayDataUtility.addPayData("finishOrder", getPmode(), mOrderId);
    }
    
    @Override
    protected T doInBackground(HashMap<String, String>... params) {
        HashMap<String, String> goodsParams = params[0];
        String sum = goodsParams.get(PARAM_SUM);
        String sid = goodsParams.get(PARAM_SID);
        String appid = goodsParams.get(PARAM_APP_ID);
        // The pay mode comes from the subclass, not from the pmode field of the product map.
        String payType = getPmode();
        String productType = goodsParams.get(PARAM_PRODUCT_TYPE);
        String suid = goodsParams.get(PARAM_SITE_USER_ID);

        // 将数据添加到参数当中
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put(PARAM_SID, sid);
        urlParams.put(PARAM_APP_ID, appid);
        urlParams.put(PARAM_SITE_USER_ID, suid);
        urlParams.put("mid", goodsParams.get("mid"));
        urlParams.put(PARAM_PAY_TYPE, payType);
        urlParams.put(PARAM_SUM, sum);
        urlParams.put(PARAM_PRODUCT_TYPE, productType);
        urlParams.put("mid", goodsParams.get("mid"));
        urlParams.put("productId", goodsParams.get("productId"));
        // 获取卡商imsi
        urlParams.put("imsi", SimUtil.getImsi(mContext));

        // 一些参数准备的服务
        onParamsReady(goodsParams, urlParams);

        // Fixed host key and path; unlike BasicPayWorkFlow, there is no override for the URL.
        String url = BConstant.getPayApiCnHost(mContext, "payNewHost", goodsParams) + "payment/create";

        // 获取中介的url
        HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext, url, urlParams);
        String response = (String) maps.get(MAP_KEY_RESULT);
        Log.d(TAG, "result = " + response);

        try {
            JSONObject responseJSON = new JSONObject(response);
            int code = responseJSON.getInt(RESPONSE_KEY_CODE);
            Log.d(TAG, "code = " + code);
            if (code == 200) {
                JSONObject resultJSON = responseJSON.getJSONObject(RESPONSE_KEY_RESULT);
                // Stored before the blank check, so a blank order id is still what finishOrder
                // records.
                mOrderId = resultJSON.getString(RESULT_KEY_ORDER);
                if (mOrderId != null && mOrderId.trim().length() > 0) {
                    HashMap<String, String> callbackData = new HashMap<String, String>();
                    callbackData.putAll(BConstant.getParameterMap());
                    callbackData.putAll(BUtility.jsonToMap(resultJSON.toString()));
                    // The pay callback hears of the order before getResultFromJSON runs; if that
                    // throws, the catch below also reports a failure for the same order.
                    mPayCallback.onOrderCreated(mOrderId, payType, callbackData);
                    // 将json翻译成结果集数据
                    return getResultFromJSON(mOrderId, resultJSON);
                }
            } else {
                mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPayCallback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, response);
        }
        // Reached on any non-200 code, blank order id or error; the base onPostExecute then shows
        // the failure toast.
        return null;
    }

    protected abstract T getResultFromJSON(String orderId, JSONObject resultJSON) throws JSONException;
}
