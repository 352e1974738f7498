package com.lanveria.enginetcp;

import static org.junit.Assert.assertEquals;

import com.lanveria.engine.LuaEngine;

import org.junit.Test;

public class ChannelPayTest extends GameCase {

    @Test
    public void everyChannelPayAnswersUnpaidUnderIAPPayInfo() {
        String[] methods = { "StartMobilePay", "StartHuaJianPay", "StartWoPay", "StartTelecomPay", "StartAlixPay",
                "StartUnionPay", "StartQianChiPay", "StartHuaFuBaoPay", "StartMMbillingPay", "StartZhiYiPay",
                "StartFMMPay", "StartMMbillingWeakOnlinePay", "StartWeiXinPay" };
        for (String method : methods) {
            // Each method must echo the order JSON back under IAPPayInfo.
            host.set("IAPPayInfo", "json_data", "{\"order\":\"" + method + "\"}");
            host.call(method);
            assertEquals("{\"order\":\"" + method + "\"}", host.get("IAPPayInfo", "IAPPayInfo_parm"));
        }
        // One answer per call, each unpaid with a null result, none extra.
        assertEquals(methods.length, LuaEngine.calls.size());
        for (String call : LuaEngine.calls) {
            assertEquals("event_call IAPPayInfo CallResult=1 IAPPayInfo_result=null", call);
        }
    }
}
