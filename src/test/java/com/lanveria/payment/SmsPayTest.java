package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SmsPayTest extends PayModeCase {

    /** Opens the shop on the host's SIM, picks Taiwan SMS and taps the first Buy. */
    private void buyBySms() throws Exception {
        openShop("404100123456789");
        host.item("type_list", 2);
        host.waitFor(2000);
        host.run("click button_buy");
        host.waitFor(3000);
    }

    /** The one pay action the statistics upload carried. */
    private JSONObject statistics() throws Exception {
        List<JSONObject> sent = asked("/behavior/pay");
        assertEquals(1, sent.size());
        JSONArray data = new JSONArray(sent.get(0).getString("data"));
        assertEquals(1, data.length());
        return data.getJSONObject(0);
    }

    @Test
    public void taiwanSmsOrdersSendsTheTokenAndUploadsTheStatistics() throws Exception {
        buyBySms();

        List<JSONObject> orders = asked("/pmodepayment/limit");
        assertEquals(1, orders.size());
        assertEquals("197", orders.get(0).getString("pmode"));
        assertEquals("121", orders.get(0).getString("productId"));
        assertEquals(Arrays.asList("55880197 LV 100001"), host.sms);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        JSONObject action = statistics();
        assertEquals("197", action.getString("pmode"));
        assertEquals("100001", action.getString("orderid"));
        assertEquals("1", action.getString("oPtype"));
        assertTrue(action.getString("finishOrder").matches("\\d+"));
        assertTrue(action.getString("reback").matches("\\d+"));
    }

    @Test
    public void aReachedLimitSendsNoSmsAndSaysSo() throws Exception {
        write("limits.json", "{\"197\": 0}");
        buyBySms();

        assertEquals(Collections.emptyList(), host.sms);
        assertTrue(ShadowToast.showedToast("短信支付渠道达到限制,请采用其他的支付方式。"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        JSONObject action = statistics();
        assertEquals("2", action.getString("oPtype"));
        assertEquals("", action.getString("orderid"));
    }

    @Test
    public void anOrderThatFailsSendsNoSms() throws Exception {
        openShop("404100123456789");
        host.item("type_list", 2);
        host.waitFor(2000);
        host.server.stop();
        host.run("click button_buy");
        host.waitFor(2000);

        assertEquals(Collections.emptyList(), host.sms);
        assertTrue(ShadowToast.showedToast("创建订单失败！"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderWithoutTheModesSmsDataSendsNoSms() throws Exception {
        write("smspay.json", "{}");
        buyBySms();

        assertEquals(1, asked("/pmodepayment/limit").size());
        assertEquals(Collections.emptyList(), host.sms);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("2", statistics().getString("oPtype"));
    }
}
