package com.lanveria.entity.unipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.lanveria.enginetcp.GameCase;
import com.lanveria.engine.LuaEngine;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.view.LanveriaPayDView;
import com.telrinor.threecardpokeren_IN.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends GameCase {
    @After
    public void closeShop() {
        // Closes the shop after each test, since each test opens its own.
        UniPayHelper.onDestroy();
    }

    /**
     * The initUnipay argument as Lua sends it. isFirstPay "0" marks a first payer. goodsApi takes
     * sid, appid and pmode in that order, e.g. /goods?sid=7&appid=1001&pmode=197.
     */
    private String init(String isFirstPay) {
        String server = host.server.baseUrl();
        return "{\"sid\":\"7\",\"appid\":\"1001\",\"sitemid\":\"u42\",\"mid\":\"42\",\"isFirstPay\":\"" + isFirstPay
                + "\",\"gameVersion\":\"1.0\",\"payCnHost\":\"" + server + "/\",\"goodsApi\":\"" + server
                + "/goods?sid=%s&appid=%s&pmode=%s\"}";
    }

    /**
     * The waits let the background requests finish before the scene is read.
     */
    private void initAndShow(String isFirstPay) throws Exception {
        host.set("initUnipay", "initUnipay_parm", init(isFirstPay));
        host.call("initUnipay");
        host.waitFor(2000);
        host.call("showUnipayScene");
        host.waitFor(2000);
    }

    private void write(String name, String text) throws Exception {
        Files.write(host.server.file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Requests are recorded as "METHOD target", so a prefix picks out one endpoint.
     */
    private List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        for (String r : host.server.requests) {
            if (r.startsWith(prefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * True once the preload-finished broadcast was sent, whether or not the server answered.
     */
    private boolean preloadFinished() {
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (ByPayApi.ACTION_PRELOAD_FINISHED.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initUnipaySavesTheSupportedPayModesAndSaysSo() throws Exception {
        host.set("initUnipay", "initUnipay_parm", init("1"));
        host.call("initUnipay");
        host.waitFor(2000);

        // Channels are asked exactly once. ps is a JSON object carried raw in the query.
        List<String> asked = requests("GET /appv2/channels?ps={");
        assertEquals(1, asked.size());
        JSONObject ps = new JSONObject(asked.get(0).substring("GET /appv2/channels?ps=".length()));
        assertEquals("7", ps.getString("sid"));
        assertEquals("1001", ps.getString("appid"));
        List<String> pmodes = new ArrayList<String>();
        for (PayModel m : BUtility.getInitConfig(host.app)) {
            pmodes.add(m.getPmode());
        }
        assertEquals(Arrays.asList("12", "11", "197", "239"), pmodes);
        assertTrue(preloadFinished());
    }

    @Test
    public void initUnipayWithoutSidAsksNothing() throws Exception {
        // Without sid, nothing is requested, no pay mode is saved and no broadcast goes out.
        host.set("initUnipay", "initUnipay_parm", init("1").replace("\"sid\":\"7\",", ""));
        host.call("initUnipay");
        host.waitFor(1000);

        assertTrue(host.server.requests.isEmpty());
        assertTrue(BUtility.getInitConfig(host.app).isEmpty());
        assertFalse(preloadFinished());
    }

    @Test
    public void initUnipaySaysThePreloadFinishedWhenTheServerIsDown() throws Exception {
        // With the server down, the preload-finished broadcast must still be sent.
        host.server.stop();
        host.set("initUnipay", "initUnipay_parm", init("1"));
        host.call("initUnipay");
        host.waitFor(2000);

        assertTrue(preloadFinished());
    }

    @Test
    public void showUnipaySceneListsPayModesAndEachModesGoods() throws Exception {
        initAndShow("1");

        assertEquals(Arrays.asList("Google Play", "MyCard", "SMS Payment", "Fortumo"), host.shown("type_list"));
        // Chips per currency unit are truncated, not rounded: 1000 / 0.99 = 1010.1 gives 1010, and
        // 5000 / 1.99 = 2512.6 gives 2512.
        assertEquals(Arrays.asList("1,000 chips | 1010 chips per US$ | US$ 0.99",
                "6,000 chips | 1202 chips per US$ | US$ 4.99", "5,000 chips | 2512 chips per US$ | US$ 1.99"),
                host.shown("good_list"));

        // Picking a pay mode fetches its goods exactly once through goodsApi.
        host.item("type_list", 2);
        host.waitFor(2000);
        assertEquals(1, requests("GET /goods?sid=7&appid=1001&pmode=197").size());
        assertEquals(Arrays.asList("1,500 chips | 30 chips per NT$ | NT$ 50", "3,200 chips | 32 chips per NT$ | NT$ 100"),
                host.shown("good_list"));
    }

    @Test
    public void firstPayGoodsShowOnlyToAFirstPayer() throws Exception {
        // For a first payer the third goods is the 1,200-chip first-pay one, not the 5,000-chip
        // one.
        initAndShow("0");

        assertEquals(Arrays.asList("1,000 chips | 1010 chips per US$ | US$ 0.99",
                "6,000 chips | 1202 chips per US$ | US$ 4.99", "1,200 chips | 1212 chips per US$ | US$ 0.99"),
                host.shown("good_list"));
    }

    @Test
    public void coinFilterShowsTheCoinGoods() throws Exception {
        initAndShow("1");

        // The coin button is looked up from the scene's root view.
        View scene = host.view("parent_shopping_view").getRootView();
        scene.findViewById(R.id.btn_lanveria_coin).performClick();
        host.idle();
        assertEquals(Arrays.asList("30 coins | US$ 2.99"), host.shown("good_list"));
        host.run("click btn_game_coin");
        // btn_game_coin brings back the three chip goods.
        assertEquals(3, host.shown("good_list").size());
    }

    @Test
    public void payModesFallBackToTheBuiltInListWhenTheServerSendsNone() throws Exception {
        JSONObject channels = new JSONObject(new String(Files.readAllBytes(host.server.file("channels.json").toPath()),
                StandardCharsets.UTF_8));
        // With an empty payList the built-in list is shown, and the preload still counts as
        // finished.
        channels.put("payList", new JSONArray());
        write("channels.json", channels.toString());
        initAndShow("1");

        assertTrue(preloadFinished());
        assertEquals(Arrays.asList("checkout", "SMS Payment", "Fortumo", "mycard"), host.shown("type_list"));
    }

    @Test
    public void payModesThisSimCannotUseLeaveAnEmptyScreen() throws Exception {
        // The only pay mode this SIM cannot use, so the type list and the goods list stay empty.
        write("channels.json", "{\"updated\":1,\"payList\":[{\"pmode\":\"161\",\"payName\":\"Easy2Pay\",\"payType\":\"sms\","
                + "\"isImgLocal\":1,\"imageUrl\":\"easy2pay\"}]}");
        initAndShow("1");

        assertTrue(host.shown("type_list").isEmpty());
        host.run("click btn_game_coin");
        assertTrue(host.shown("good_list").isEmpty());
    }

    @Test
    public void buyOrdersTheGoodsFromTheHostInitUnipayGave() throws Exception {
        initAndShow("1");
        // The first goods is ordered on the payCnHost from initUnipay. productId, amt and pmode
        // come from that goods, and the order number from orders.json.
        host.run("click button_buy");
        host.waitFor(2000);

        List<String> asked = requests("GET /payment/create?ps={");
        assertEquals(1, asked.size());
        JSONObject ps = new JSONObject(asked.get(0).substring("GET /payment/create?ps=".length()));
        assertEquals("101", ps.getString("productId"));
        assertEquals("0.99", ps.getString("amt"));
        assertEquals("12", ps.getString("pmode"));
        JSONArray orders = new JSONArray(new String(Files.readAllBytes(host.server.file("orders.json").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("100001", orders.getJSONObject(0).getString("order"));
        assertEquals(host.server.baseUrl() + "/", BConstant.getPayApiCnHostFromCurrentParams());
    }

    @Test
    public void buyNeedsCompleteGoods() throws Exception {
        // Goods without getname, payconfid and pcoins stop the buy with a toast before any order
        // is asked.
        write("goods.json", "[{\"id\":\"101\",\"pmode\":\"12\",\"pamount\":\"0.99\",\"ptype\":\"0\",\"pchips\":1000}]");
        initAndShow("1");
        host.run("click button_buy");
        host.waitFor(1000);

        assertEquals("The pay parameters are incomplete.", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("GET /payment/create").isEmpty());
    }

    @Test
    public void anEarlierActivitysGoodsViewDestroyedLeavesTheNewerOneItsCallback() throws Exception {
        initAndShow("1");
        // getInstance(null, null) returns the current view. Passing an activity and the previous
        // view makes a newer one.
        LanveriaPayDView first = LanveriaPayDView.getInstance(null, null);
        LanveriaPayDView newer = LanveriaPayDView.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), first);
        // Destroying the older view must leave getInstance returning the newer one.
        first.onDestroy();

        assertSame(first, LanveriaPayDView.mLanveriaPayResultCallback);
        assertSame(newer, LanveriaPayDView.getInstance(null, null));
        newer.onDestroy();
    }

    @Test
    public void googlePurchaseReachesLuaAsGooglecheckout() throws Exception {
        initAndShow("1");
        String purchase = "{\"orderId\":\"100001\",\"productId\":\"chips_1000\"}";
        // The message is the purchase JSON, then "-INAPP_PURCHASE_DATA-", then the signature. Lua
        // gets the JSON raw and in Base64, and the signature on its own.
        LanveriaPayDView.getInstance(null, null).onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS,
                purchase + "-INAPP_PURCHASE_DATA-c2lnbmF0dXJl");
        host.idle();

        JSONObject r = new JSONObject(host.result("googlecheckout"));
        assertEquals("1", r.getString("codeStr"));
        assertEquals("1", r.getString("clientVerify"));
        assertEquals(purchase, r.getString("originalData"));
        assertEquals("c2lnbmF0dXJl", r.getString("dataSignature"));
        assertEquals(purchase, new String(Base64.decode(r.getString("base64SignedData"), Base64.NO_WRAP)));
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());

        // With Lua reset and a message lacking the separator, googlecheckout is never called.
        LuaEngine.reset();
        LanveriaPayDView.getInstance(null, null).onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "Billing Success");
        host.idle();
        assertNull(host.get("googlecheckout", "CallResult"));
    }
}
