package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.twsms.TWSmsPay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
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
        // The SMS goes to the service number with the token and the order number as its text.
        assertEquals(Arrays.asList("55880197 LV 100001"), host.sms);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        JSONObject action = statistics();
        assertEquals("197", action.getString("pmode"));
        assertEquals("100001", action.getString("orderid"));
        // oPtype is "1" after a success and "2" after a failure.
        assertEquals("1", action.getString("oPtype"));
        assertTrue(action.getString("finishOrder").matches("\\d+"));
        assertTrue(action.getString("reback").matches("\\d+"));
    }

    @Test
    public void aSentReportFromAnotherAppIsNotTheTaiwanSmsOutcome() throws Exception {
        final List<String> outcome = new ArrayList<String>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", "LV 100001");
        params.put("servicenum", "55880197");
        // Starts the pay directly with the token and service number an order would supply.
        new TWSmsPay(host.app).doLanveriaPayment("100001", null, params, new ByPayCallback() {
            public void onPaySuccess(LanveriaPayResultCodes code, String message) { outcome.add("paid"); }
            public void onPayFailure(LanveriaPayResultCodes code, String message) { outcome.add("failed"); }
            public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> orderMap) { }
        });
        // Another app on the device says the SMS went.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(host.app.getPackageManager()).installPackage(other);
        // This SENT_SMS_ACTION broadcast comes from another package, so it must not settle the
        // outcome.
        host.app.createPackageContext("com.example.other", 0).sendOrderedBroadcast(
                new Intent(TWSmsPay.SENT_SMS_ACTION), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), outcome);

        // Only this app's own send reports the outcome, and the pay counts as paid.
        host.idle();
        assertEquals(Arrays.asList("55880197 LV 100001"), host.sms);
        assertEquals(Arrays.asList("paid"), outcome);
    }

    @Test
    public void aReachedLimitSendsNoSmsAndSaysSo() throws Exception {
        // A limit of 0 for pmode 197. No SMS goes out, the limit toast is followed by the general
        // failure toast, and the statistics carry an empty orderid.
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
        // The server stops after the goods loaded, so only the order request fails.
        host.server.stop();
        host.run("click button_buy");
        host.waitFor(2000);

        assertEquals(Collections.emptyList(), host.sms);
        assertTrue(ShadowToast.showedToast("创建订单失败！"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderWithoutTheModesSmsDataSendsNoSms() throws Exception {
        // Empty SMS data for the mode. The limit order is still asked once, but no SMS goes out.
        write("smspay.json", "{}");
        buyBySms();

        assertEquals(1, asked("/pmodepayment/limit").size());
        assertEquals(Collections.emptyList(), host.sms);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals("2", statistics().getString("oPtype"));
    }
}
