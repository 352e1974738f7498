/*
 * One payment attempt as it is reported in statistics: the time of each stage relative to the
 * start, plus the pmode, the order id and the ptype. StatisticsManager fills it from queued
 * events, and toString turns it into the JSON object that is joined into the uploaded data array.
 */
package com.lanveria.payment.pdata;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodAction {

    /**
     * Stage times are millisecond offsets from the start event, kept as text; an empty string
     * marks a stage that was not measured, and StatisticsManager only ever sets start to "0".
     */
    private String mStartTime = "0";
    private String mSquareUITime = "";
    private String mCreateOrderTime = "";
    private String mFinishOrderTime = "";
    private String mRebackTime = "";
    
    private String mPmode = "";
    private String mOrderId = "";
    private String mPtype = "0";
    
    /**
     * The flow value passed in by StatisticsManager; it decides which JSON layout toString
     * produces.
     */
    private String mFlow = "";
    
    public static final String TAG = PayMethodAction.class.getSimpleName();
    
    public PayMethodAction(String flow) {
        mFlow = flow;
    }
    public void setPtype(String ptype) {
        this.mPtype = ptype;
    }
    public String getStartTime() {
        return mStartTime;
    }
    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }
    public String getSquareUITime() {
        return mSquareUITime;
    }
    public void setSquareUITime(String squareUITime) {
        this.mSquareUITime = squareUITime;
    }
    public String getCreateOrderTime() {
        return mCreateOrderTime;
    }
    public void setCreateOrderTime(String createOrderTime) {
        this.mCreateOrderTime = createOrderTime;
    }
    public String getFinishOrderTime() {
        return mFinishOrderTime;
    }
    public void setFinishOrderTime(String finishOrderTime) {
        this.mFinishOrderTime = finishOrderTime;
    }
    public String getRebackTime() {
        return mRebackTime;
    }
    public void setRebackTime(String rebackTime) {
        this.mRebackTime = rebackTime;
    }
    public String getPmode() {
        return mPmode;
    }
    public void setPmode(String pmode) {
        this.mPmode = pmode;
    }
    public String getOrderId() {
        return mOrderId;
    }
    public void setOrderId(String orderid) {
        this.mOrderId = orderid;
    }
    @Override
    public String toString() {
        String ret = "";
        // With flow "0" the output has eight keys, e.g.
        // {"start":"0","squareUI":"120",...,"oPtype":"1"}. Any other flow omits squareUI, and a
        // null flow does too, because "0".equals(null) is false.
        if("0".equals(mFlow)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("start", mStartTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_SQUARE_UI, mSquareUITime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_CREATE_ORDER, mCreateOrderTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_FINISH_ORDER, mFinishOrderTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_REBACK, mRebackTime);
                jsonObject.put("pmode", mPmode);
                jsonObject.put("orderid", mOrderId);
                jsonObject.put("oPtype",mPtype);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret = jsonObject.toString();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("start", mStartTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_CREATE_ORDER, mCreateOrderTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_FINISH_ORDER, mFinishOrderTime);
                jsonObject.put(PayDataUtility.EVENT_TYPE_REBACK, mRebackTime);
                jsonObject.put("pmode", mPmode);
                jsonObject.put("orderid", mOrderId);
                jsonObject.put("oPtype",mPtype);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret = jsonObject.toString();
        }
        
        return ret;
    }
}
