package com.lanveria.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.util.BConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebCashierTest extends PayModeCase {

    /** An Indonesian SIM's goods screen, MIMOPAY picked: the web cashier it opens. */
    private Activity openCashier() throws Exception {
        openShop("510100123456789");
        host.item("type_list", 1);
        host.waitFor(2000);
        // The cashier is the activity started last, so an earlier screen is never taken for it.
        return host.started.get(host.started.size() - 1).get();
    }

    @Test
    public void mimopayOpensTheCashierWhosePageOrdersAndReportsThroughItsBridge() throws Exception {
        Activity cashier = openCashier();
        assertTrue(cashier instanceof PaymentActivity);
        WebView page = ((PaymentActivity) cashier).getWebView();
        assertEquals(BConstant.WEB_PAY_URL, shadowOf(page).getLastLoadedUrl());
        // The page's own call: one empty-string argument, answered with the goods' parameters as a
        // JSON string.
        JSONObject p = new JSONObject((String) host.page("ByPayment.getParameter", new JSONArray("[\"\"]")));
        assertEquals("205", p.getString("pmode"));
        assertEquals("2", p.getString("amt"));
        assertEquals(host.server.baseUrl() + "/", p.getString("payUrl"));

        // Arguments as the page gives them: the order URL, the request body, the success and
        // failure callback names, then false.
        host.page("ByPayment.requestGetOrder", new JSONArray().put(p.getString("payUrl") + "payment/create")
                .put("{\"pmode\":\"205\"}").put("onOrder").put("onFail").put(false));
        host.waitFor(2000);
        // The server's order request carries the goods' productId, though the body the page sent
        // has only pmode.
        assertEquals("171", asked("/payment/create").get(0).getString("productId"));
        // The reply comes back to the page as a javascript: URL that calls the success callback
        // named above.
        assertEquals("javascript:onOrder({\"code\":200,\"result\":{\"ORDER\":\"100001\",\"PAYCONFID\":\"\"}})",
                shadowOf(page).getLastLoadedUrl());

        host.page("ByPayment.success", new JSONArray("[null,\"100001\"]"));
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        host.page("ByPayment.exit", new JSONArray());
        assertTrue(cashier.isDestroyed());
    }

    @Test
    public void theBackKeyAsksBeforeLeavingTheCashier() throws Exception {
        Activity cashier = openCashier();
        // A back press is both events. The cashier stays open until the dialog's positive button
        // is clicked.
        cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.idle();
        assertFalse(cashier.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(cashier.isDestroyed());
    }

    @Test
    public void aFailureThePageReportsFailsThePay() throws Exception {
        openCashier();

        host.page("ByPayment.fail", new JSONArray("[null,\"order refused\"]"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void molHasNoClassAndAnswersUnsupported() throws Exception {
        openShop("510100123456789");
        host.run("click button_buy");

        assertTrue(ShadowToast.showedToast("This pay mode is not supported."));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(host.started.isEmpty());
        // The pay mode is refused before any order, so nothing is asked of the server.
        assertTrue(host.server.requests.stream().noneMatch(r -> r.contains("/payment/create")));
    }
}
