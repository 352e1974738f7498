package com.lanveria.payment.paymode.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanveria.payment.PayModeCase;
import com.lanveria.payment.util.BPayProxy;
import com.lanveria.payment.view.LanveriaPayDView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FortumoTest extends PayModeCase {

    @Before
    public void openGoodsScreen() throws Exception {
        openShop("404100123456789");
    }

    /** The 239 goods with what its SMS order gives: the order id and the Fortumo service. */
    private HashMap<String, String> orderedGoods() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("productId", "131");
        map.put("amt", "3");
        map.put("ptype", "0");
        map.put("pmode", "239");
        map.put("desc", "2,000 chips");
        map.put("ORDER", "100001");
        map.put("serverid", "svc42");
        map.put("appsecret", "s3cret");
        return map;
    }

    private void pay(HashMap<String, String> map) {
        // Goes straight to the proxy with pay mode 239, as after an SMS order, so no goods screen
        // or order request comes in between.
        new BPayProxy().openSdkWindow(host.game, "239", map, LanveriaPayDView.getInstance(null, null));
        host.idle();
    }

    private void status(int billingStatus) {
        // Only receivers in this package that hold the permission named last hear the status.
        host.app.sendBroadcast(new Intent("mp.PAYMENT_STATUS").setPackage(host.app.getPackageName())
                .putExtra("billing_status", billingStatus), "com.lanveria.bypayment.demo.PAYMENT_INFO");
        host.idle();
    }

    @Test
    public void pickingFortumoPaysItsOrderAndTheFailedStatusReachesTheGoodsScreen() throws Exception {
        // Picks the entry at index 3 of the list, which opens the Fortumo screen.
        host.run("item type_list 3");
        host.waitFor(2000);

        FortumoPayActivity fortumo = (FortumoPayActivity) host.started.get(0).get();
        Intent asked = fortumo.getIntent();
        // The order id, not the goods, is sent as productName.
        assertEquals("100001", asked.getStringExtra("productName"));
        assertEquals("svc42", asked.getStringExtra("serverId"));
        assertEquals("s3cret", asked.getStringExtra("appSecret"));
        // Unpaid in this test, the screen is already gone and the failure is shown.
        assertTrue(fortumo.isDestroyed());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusTwoIsPaidAndStatusOneStillPending() {
        status(2);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        status(1);
        // Status 1 shows nothing because the pay is still pending.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutTheServiceNothingIsPaid() {
        HashMap<String, String> map = orderedGoods();
        map.remove("appsecret");
        pay(map);

        assertTrue(host.started.isEmpty());
        assertEquals("Fortumo serverId或appSecret为空", ShadowToast.getTextOfLatestToast());
    }
}
