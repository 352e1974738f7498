/*
 * Base AsyncTask that creates a payment order on the server for one product. onPreExecute shows a
 * loading dialog. doInBackground copies selected fields from the product's parameter map, adds the
 * SIM IMSI, lets subclasses adjust the request, sends a GET and parses the reply. When an order id
 * comes back, the ByPayCallback is told first and then the subclass's onOrderCreated; errors go to
 * onPayFailure.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.CollectionUtil;
import com.lanveria.payment.util.SimUtil;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BasicPayWorkFlow extends AsyncTask<HashMap<String, String>, Integer, String> {
    public static final String TAG = BasicPayWorkFlow.class.getSimpleName();
    public static final String RESULT_KEY_RET = "RET";
    public static final String RESPONSE_KEY_CODE = "code";
    public static final String RESPONSE_KEY_RESULT = "result";
    public static final String MAP_KEY_RESULT = "result";
    private Context mContext;
    private String pmode;
    private ByPayCallback callback;

    public BasicPayWorkFlow(Context mContext, String pmode, ByPayCallback payCallback) {
        super();
        this.mContext = mContext;
        this.pmode = pmode;
        callback = payCallback;
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        HashMap<String, String> goodsParams = params[0];
        // Only these keys are sent from the product map; fields such as desc stay out unless
        // onParamsReady adds them.
        String[] copyKeys = { "sid", "appid", "sitemid", "pmode", "amt", "ptype", "mid", "productId" };
        HashMap<String, String> requestParams = CollectionUtil.copyFrom(goodsParams, copyKeys);
        requestParams.put("imsi", SimUtil.getImsi(mContext));
        // This subclass hook runs after the IMSI is added and before the URL is built, so it can
        // overwrite or add any request parameter.
        onParamsReady(goodsParams, requestParams);
        String url = getRequestURL(goodsParams);
        HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext, url, requestParams);
        // The reply body is read from the result entry; if it is absent, response is null, which
        // onPostExecute treats as a load failure.
        String response = (String) maps.get(MAP_KEY_RESULT);
        BDebug.d(TAG, "result = " + response);
        onGetResponse(response);
        return response;
    }

    protected String getRequestURL(HashMap<String, String> goodsParams) {
        return BConstant.getPayApiCnHost(mContext, "payNewHost", goodsParams) + "payment/create";
    }

    /**
     * 获取创建订单的结果
     * 
     * @param response
     */
    private void onGetResponse(String response) {
        try {
            JSONObject responseJSON = new JSONObject(response);
            int code = responseJSON.getInt(RESPONSE_KEY_CODE);
            BDebug.d(TAG, "code = " + code);
            // Only code 200 counts as success; e.g. a reply with code 500 goes straight to
            // onPayFailure with the raw body.
            if (code == 200) {
                JSONObject resultJSON = responseJSON.getJSONObject(RESPONSE_KEY_RESULT);
                String orderId = resultJSON.getString("ORDER");
                // A 200 reply with a blank ORDER triggers neither callback.
                if (orderId != null && orderId.trim().length() > 0) {
                    // 合并参数情况
                    HashMap<String, String> callbackData = new HashMap<String, String>();
                    // Merge order matters: base parameters go in first, and the server's result
                    // fields overwrite any key they share.
                    callbackData.putAll(BConstant.getParameterMap());  // 传入原始
                    callbackData.putAll(BUtility.jsonToMap(resultJSON.toString()));  
                    // These callbacks run on the worker thread, since onGetResponse is called from
                    // doInBackground.
                    callback.onOrderCreated(orderId, pmode, callbackData);
                    onOrderCreated(orderId, callbackData);
                }
            } else {
                callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error or a missing code, result or ORDER key ends here with STATUS_FAILURE
            // and the raw response.
            callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, response);
        }
    }

    /**
     * Called only after the ByPayCallback has been told of the order, with the same merged data.
     */
    protected abstract void onOrderCreated(String orderId, HashMap<String, String> extra);

    protected void onParamsReady(HashMap<String, String> goodsParams, HashMap<String, String> reqParams) {};

    @Override
    protected void onPreExecute() {
        // 加入加载指示器
        BProgressDialogUtil.showDialog(mContext, BConstant.getLoadingAlert(mContext, "loadalert"));
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String result) {

        // 删除加载指示器
        BProgressDialogUtil.closeDialog(mContext);
        // 判断请求是否已经取消
        if (!isCancelled()) {
            // A null result means no response body; a cancelled task skips this toast, though the
            // dialog is still closed.
            if (result == null) {
                Toast.makeText(mContext, BConstant.LOADING_FAIL, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the callback
     */
    public ByPayCallback getCallback() {
        return callback;
    }

    /**
     * @return the pmode
     */
    public String getPmode() {
        return pmode;
    }
}
