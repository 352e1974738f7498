package com.lanveria.payment;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Easy2PayTest extends PayModeCase {

    @Test
    public void onAMaxisSimEasy2PaySendsAmountMerchantAndOrderToMaxis() throws Exception {
        // On this SIM, Easy2Pay comes first. Buying checks the limit with pmode 161 and then sends
        // one SMS ending in the order number.
        openShop("502120123456789");

        assertEquals(Arrays.asList("Easy2Pay", "Google Play"), host.shown("type_list"));
        assertEquals(Arrays.asList("900 chips | 300 chips per RM | RM 3.00", "1,600 chips | 320 chips per RM | RM 5.00"),
                host.shown("good_list"));
        host.run("click button_buy");
        host.waitFor(3000);

        assertEquals("161", asked("/pmodepayment/limit").get(0).getString("pmode"));
        assertEquals(Arrays.asList("26770 503 LV7 100001"), host.sms);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("1", new JSONArray(asked("/behavior/pay").get(0).getString("data")).getJSONObject(0)
                .getString("oPtype"));
    }

    @Test
    public void inThailandTheShortCodeFollowsTheOperatorAndTheServersSuffix() throws Exception {
        openShop("520010123456789");
        // 1400 / 49.00 = 28.6 shows as 28, and 3000 / 99.00 = 30.3 shows as 30.
        assertEquals(Arrays.asList("1,400 chips | 28 chips per US$ | US$ 49.00", "3,000 chips | 30 chips per US$ | US$ 99.00"),
                host.shown("good_list"));
        host.run("click button_buy");
        host.waitFor(3000);
        // Cancel closes the first shop before the second SIM opens a new one.
        host.run("click unipay_cancel_button");

        openShop("520050123456789");
        host.run("click button_buy");
        host.waitFor(3000);

        // The SMS text differs between the two SIMs, while the orders take 100001 and then 100002.
        assertEquals(Arrays.asList("4210503 LV7 100001", "4210003 LV7 100002"), host.sms);
    }

    @Test
    public void aSimOfNoEasy2PayOperatorDoesNotOfferIt() throws Exception {
        // Even with this channel list served, this SIM offers only Google Play.
        write("channels.json", read("channels-502.json"));
        openShop("404100123456789");

        assertEquals(Arrays.asList("Google Play"), host.shown("type_list"));
    }
}
