/*
 * Starts a payment without the goods view. payDirectly checks the goods parameters, builds the
 * full parameter map through BConstant and picks a path from the model's payType: an SDK window, a
 * web page or mode start, or SMS. paySms wraps the caller's callback, so each success or failure
 * is also recorded through PayDataUtility with ptype 1 or 2 and then sent with the parameter map.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.interfaces.imps.PaySmsCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.HashMap;

public class LanveriaPayUtil {

    /**
     * 直接付费，不弹出充值界面
     */
    public static void payDirectly(Activity context,
                                   HashMap<String, String> params,
                                   PayModelEnum model,
                                   ByPayCallback resultCallback) {


        // When the check fails nothing else runs and resultCallback is not called here.
        if(BUtility.checkGoodsParameter(context, params)){
            HashMap<String, String> map = BConstant.setParameterMap(params);
            BConstant.checkBasicInfo();

            String payType = model.payType;
            // A payType other than sdk, web or sms matches no branch, so nothing happens.
            if ("sdk".equals(payType)) {
                new BPayProxy().openSdkWindow(context, model.pmode, map, resultCallback);
            } else if ("web".equals(payType)) {
                // With a payUrl the page opens in the web view; without one, BUtility.startByMode
                // handles the mode with the map and callback.
                if(!TextUtils.isEmpty(model.payUrl)){
                    new BPayProxy().openWebWindow(context,model.payUrl);
                }else{
                    BUtility.startByMode(context,model.pmode,map,resultCallback);
                }
            } else if ("sms".equals(payType)) {
                // paySms runs the parameter check and setParameterMap again, on the map already
                // built above.
                paySms(context, map, resultCallback);
            }
        }
    }

    /**
     * 短信支付
     */
    public static void paySms(final Activity context,
                              final HashMap<String, String> params,
                              final ByPayCallback resultCallback) {
        // 参数检查
        if (BUtility.checkGoodsParameter(context, params)) {
            BConstant.checkBasicInfo();
            final HashMap<String, String> parameterMap = BConstant
                    .setParameterMap(params);
            final PaySmsCallback callback = new PaySmsCallback(context, resultCallback);
            // pdataInit runs before smsPay, so the start event is recorded ahead of the reback
            // event added in either result callback.
            pdataInit(context, parameterMap);
            BUtility.smsPay(context, parameterMap, new ByPayCallback() {
                @Override
                public void onPaySuccess(LanveriaPayResultCodes resultCode,String message) {
                    if (callback != null) callback.onPaySuccess(resultCode,message);
                    // The caller is told first, then ptype 1 marks success before the data is
                    // sent; the failure path uses 2.
                    PayDataUtility.setPtype("1");
                    PayDataUtility.addPayData("reback", "", "");
                    PayDataUtility.sendPayData(parameterMap);
                }

                @Override
                public void onPayFailure(LanveriaPayResultCodes resultCode,String message) {
                    if (callback != null) callback.onPayFailure(resultCode,message);
                    PayDataUtility.setPtype("2");
                    PayDataUtility.addPayData("reback", "", "");
                    PayDataUtility.sendPayData(parameterMap);
                }

                @Override
                public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
                    // Order creation is only passed on; no statistics are recorded for it.
                    if (callback != null) callback.onOrderCreated(orderId, pmode, paramsMap);
                }
            });
        }
    }

    /**
     * 初始化数据统计工具类
     *
     * @param context
     */
    private static void pdataInit(Context context, HashMap parameterMap) {
        // flow comes from the parameter map and is null when that key is absent.
        String flow = (String) parameterMap.get("flow");
        StatisticsManager.getInstance().init(context, flow, parameterMap);
        // Events are cleared right after init, so the start event added next is the first one
        // recorded.
        StatisticsManager.getInstance().clearEvent();
        PayDataUtility.addPayData("start", "", "");
    }

}
