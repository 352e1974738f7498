package com.lanveria.payment.paymode.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.engine.LuaEngine;
import com.lanveria.payment.PayModeCase;
import com.lanveria.payment.paymode.checkout.util.IabHelper;
import com.lanveria.payment.paymode.checkout.util.IabResult;
import com.lanveria.payment.paymode.checkout.util.Purchase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends PayModeCase {

    @Before
    public void initPay() throws Exception {
        initUnipay();
    }

    /**
     * Does what Lua does: it leaves the goods' JSON in the startIapGoogleCheckout group, then
     * calls the Java method. productId and amt go in unescaped, so they must hold no quote.
     */
    private void checkout(String productId, String amt) throws Exception {
        host.set("startIapGoogleCheckout", "startIapGoogleCheckout_parm", "{\"productId\":\"" + productId
                + "\",\"amt\":\"" + amt + "\",\"ptype\":\"0\",\"pmode\":\"12\",\"desc\":\"chips\"}");
        host.call("startIapGoogleCheckout");
        host.waitFor(2000);
    }

    /** The intents of the store's purchase screens that opened, oldest first. */
    private List<Intent> purchaseScreens() {
        List<Intent> screens = new ArrayList<Intent>();
        for (ActivityController<? extends Activity> c : host.started) {
            if (c.get() instanceof IabHelper.PurchaseScreen) {
                screens.add(c.getIntent());
            }
        }
        return screens;
    }

    private JSONArray orders() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(host.server.file("orders.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void buyOnTheGoodsScreenOrdersThenThePurchaseScreenAnswersUnpaid() throws Exception {
        host.call("showUnipayScene");
        host.waitFor(2000);
        host.run("click button_buy");
        host.waitFor(2000);

        List<Intent> screens = purchaseScreens();
        assertEquals(1, screens.size());
        assertEquals("chips_1000", screens.get(0).getStringExtra("ITEM_ID"));
        // The order id the server wrote becomes the store purchase's developer payload.
        assertEquals(orders().getJSONObject(0).getString("order"), screens.get(0).getStringExtra("DEVELOPER_PAYLOAD"));
        assertTrue(host.started.get(0).get().isDestroyed());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // Bought from the goods screen, the pay leaves googlecheckout's CallResult unset, unlike
        // the Lua call in the next test, which sets it to 1.
        assertNull(host.get("googlecheckout", "CallResult"));
    }

    @Test
    public void startIapGoogleCheckoutUnpaidTellsLuaItFailed() throws Exception {
        checkout("102", "4.99");

        assertEquals("chips_6000", purchaseScreens().get(0).getStringExtra("ITEM_ID"));
        assertEquals("1", host.get("googlecheckout", "CallResult"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseReachesLuaWithItsDataAndSignature() throws Exception {
        // Must come before checkout: the purchase screen reads the flag when it opens and clears
        // it.
        IabHelper.payNextPurchase();
        checkout("101", "0.99");

        JSONObject r = new JSONObject(host.result("googlecheckout"));
        JSONObject purchase = new JSONObject(r.getString("originalData"));
        assertEquals("chips_1000", purchase.getString("productId"));
        assertEquals("100001", purchase.getString("developerPayload"));
        assertTrue(r.getString("dataSignature").length() > 0);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseForAnotherOrderFailsAuthenticity() throws Exception {
        checkout("101", "0.99");
        // Clears the dictionary so that each CallResult read below comes from the listener call
        // just before it.
        LuaEngine.reset();

        String data = "{\"productId\":\"chips_1000\",\"developerPayload\":\"100000\"}";
        // A purchase whose payload is not the order this checkout created is answered failed
        // (CallResult 1).
        CheckoutPay.getInstance().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(true, "Success."),
                new Purchase(data, "c2ln", "100000"));
        host.idle();
        assertEquals("1", host.get("googlecheckout", "CallResult"));

        // The same purchase for order 100001 passes and answers 0.
        CheckoutPay.getInstance().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(true, "Success."),
                new Purchase(data.replace("100000", "100001"), "c2ln", "100001"));
        host.idle();
        assertEquals("0", host.get("googlecheckout", "CallResult"));
    }

    @Test
    public void orderReplyWithoutAStoreItemOpensNoPurchaseScreen() throws Exception {
        checkout("121", "50");

        // The order is still created, but the store step is skipped.
        assertEquals(1, orders().length());
        assertTrue(purchaseScreens().isEmpty());
        assertEquals("1", host.get("googlecheckout", "CallResult"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }
}
