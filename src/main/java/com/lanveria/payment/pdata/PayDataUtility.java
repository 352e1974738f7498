/*
 * Static entry points for payment statistics. addPayData stamps an event with the current time and
 * queues it in the StatisticsManager singleton, and sendPayData asks that singleton to upload what
 * is queued. ptype is one-shot shared state: setPtype stores a value, the next addPayData attaches
 * it to its event, and then it is reset to NO_TYPE.
 */
package com.lanveria.payment.pdata;

import com.lanveria.payment.util.BDebug;

import java.util.HashMap;

public class PayDataUtility {

    /**
     * Starts at NO_TYPE, so an event added without a preceding setPtype carries "0".
     */
    public static String ptype = PayDataUtility.NO_TYPE;
    
    public static final String NO_TYPE  = "0";
    public static final String SUC_TYPE = "1";
    public static final String FAIL_TYPE = "2";
    public static final String CANCEL_TYPE = "3";
    public static final String TAG = PayDataUtility.class.getSimpleName();
    
    public static final String EVENT_TYPE_START = "start";
    public static final String EVENT_TYPE_SQUARE_UI = "squareUI";
    public static final String EVENT_TYPE_CREATE_ORDER = "createOrder";
    public static final String EVENT_TYPE_FINISH_ORDER = "finishOrder";
    public static final String EVENT_TYPE_REBACK = "reback";
    
    public static void setPtype(String type) {
        ptype = type;
    }
    
    public static void addPayData(String eventType, String pmode, String orderid) {
        BDebug.d("addPayData", eventType + "   " + pmode + "   " + orderid);
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        StatisticsEvent statisticsEvent = new StatisticsEvent(eventType, System.currentTimeMillis(), pmode, orderid);
        statisticsEvent.setPtype(ptype);
        ptype = NO_TYPE;
        statisticsManager.addStatisticsEvent(statisticsEvent);
    }

    public static void sendPayData(HashMap parameterMap) {
        StatisticsManager statisticsManager = StatisticsManager.getInstance();
        statisticsManager.sendAll(parameterMap);
    }
}
