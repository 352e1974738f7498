package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyCardPayTest extends PayModeCase {

    /**
     * Fills in the card form and submits it. The wait covers the order request.
     */
    private void payWithCard(String card, String password) throws Exception {
        host.run("type card_number " + card);
        host.run("type card_password " + password);
        host.run("click chuzhibutton");
        host.waitFor(2000);
    }

    @Test
    public void aGoodCardPaysTheFirstGoodsOfTheForm() throws Exception {
        openShop("404100123456789");
        // On this SIM the second pay mode is MyCard. Its form shows the first goods' price of 150.
        host.item("type_list", 1);
        host.waitFor(2000);
        assertTrue(((TextView) host.view("text1")).getText().toString().contains("150 Mycard"));

        payWithCard("MC7000000001", "4821");

        // Exactly one order POST carries that goods' amount, id and pmode 11.
        assertEquals(1, host.server.requests.stream().filter(r -> r.startsWith("POST /card_create_order_new.php?")
                && r.contains("amt=150") && r.contains("id=111") && r.contains("pmode=11")).count());
        // The card record keeps the sitemid given to initUnipay.
        assertEquals("u42", new JSONArray(read("mycards.json")).getJSONObject(0).getString("sitemid"));
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        // The pay button must be enabled again once paying ends.
        assertTrue(host.view("chuzhibutton").isEnabled());
    }

    @Test
    public void aFormWithoutCardNumberOrPasswordAsksForItAndPaysNothing() throws Exception {
        openShop("404100123456789");
        host.item("type_list", 1);
        host.waitFor(2000);

        // The card number is checked before the password. Neither empty field leads to an order
        // request.
        host.run("click chuzhibutton");
        assertEquals("Please enter the card number", ShadowToast.getTextOfLatestToast());
        host.run("type card_number MC7000000001");
        host.run("click chuzhibutton");
        assertEquals("Please enter the card password", ShadowToast.getTextOfLatestToast());
        host.waitFor(500);
        assertFalse(host.server.requests.stream().anyMatch(r -> r.contains("card_create_order")));
    }

    @Test
    public void aFormWithoutGoodsPaysNothingAndKeepsItsButton() throws Exception {
        // The only goods is for pmode 12, so the MyCard form has no goods to pay.
        write("goods.json", "[{\"id\":\"101\",\"pmode\":\"12\",\"pamount\":\"0.99\",\"getname\":\"1,000 chips\","
                + "\"ptype\":\"0\",\"pchips\":1000,\"pcoins\":0,\"payconfid\":\"chips_1000\"}]");
        openShop("404100123456789");
        host.item("type_list", 1);
        host.waitFor(2000);

        payWithCard("MC7000000001", "4821");
        assertFalse(host.server.requests.stream().anyMatch(r -> r.contains("card_create_order")));
        assertTrue(host.view("chuzhibutton").isEnabled());
    }

    @Test
    public void aCardTheServerRefusesFailsThePay() throws Exception {
        openShop("404100123456789");
        host.item("type_list", 1);
        host.waitFor(2000);

        // The server refuses this password. Only the failure toast shows, the card record gets no
        // order and the button is enabled again.
        payWithCard("MC7000000001", "1111");
        assertTrue(ShadowToast.showedToast("Payment failed"));
        assertFalse(ShadowToast.showedToast("Payment succeeded"));
        assertFalse(new JSONArray(read("mycards.json")).getJSONObject(0).has("order"));
        assertTrue(host.view("chuzhibutton").isEnabled());
    }
}
