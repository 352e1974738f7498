package com.galmevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.galmevex.pay.Client;
import com.galmevex.pay.Config;
import com.lanveria.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierPayTest {
    private static final String TDP = "520040123456789";
    private static final String AIS = "520030987654321";
    private static final String DTAC = "520051234567890";

    private CarrierHost host;

    @Before
    public void start() throws Exception {
        host = new CarrierHost();
        host.shortCode(Client.OPERATOR_TDP, 99, "4541099");
        // Starts each test from the SMS version, whatever an earlier test set.
        Config.setAisVersionToSms();
    }

    @After
    public void stop() throws Exception {
        Config.setAisVersionToSms();
        host.close();
    }

    private void device(String imsi) {
        host.sim(imsi);
        assertTrue(Client.init(host.activity));
    }

    private static void assertResult(Message m, int what, int operator, int status, String text) {
        // One combined string, so a failure shows what, operator, status and text together.
        assertEquals(what + " " + operator + " " + status + " " + text, m.what + " " + m.arg1 + " " + m.arg2 + " " + m.obj);
    }

    @Test
    public void operatorComesFromTheSimsImsi() {
        // Each pair is an IMSI's first five digits and the operator id Client.getOperator() should
        // give for it.
        String[][] cases = { { "52005", "3" }, { "52018", "3" }, { "52003", "2" }, { "52001", "2" }, { "52023", "2" },
                { "52004", "1" }, { "52025", "1" }, { "52099", "1" }, { "52000", "1" }, { "52002", "1" }, { "46000", "0" } };
        for (String[] c : cases) {
            // Ten more digits make a 15-digit IMSI.
            device(c[0] + "0123456789");
            assertEquals(c[0], Integer.parseInt(c[1]), Client.getOperator());
        }
        // A null IMSI stands for no SIM and gives OPERATOR_UNKNOWN.
        device(null);
        assertEquals(Client.OPERATOR_UNKNOWN, Client.getOperator());
    }

    @Test
    public void smsPayTextsTheServersShortCodeAndReportsTheSentResult() throws Exception {
        device(TDP);
        host.mobileData(null);
        assertTrue(host.pay("tx-1", 99, 1, "u"));
        // arg1 is the operator, 1 for this SIM; arg2 is the status.
        assertResult(host.awaitResult(), Client.RESULT_SUCCESS, 1, 201, "message sent");
        // version 1, TDP, product 12 and promotion 3456 from the asset 12_3456.ref, price 99
        assertTrue(host.lastSms.getText().matches("11A122AAAAAA993456[A0-9]{4}@tx-1@[-0-9a-f]{36}@1@"));
        assertEquals("4541099", host.lastSms.getDestinationAddress());

        // From here each SMS is reported as a generic failure, which maps to status 501.
        host.smsResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        host.pay("tx-2", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 1, 501, "message sent fail");
        // Still two results after 500 ms: the second SMS's failure reached only the second
        // payment.
        host.runFor(500);
        assertEquals("the first payment's receiver is gone", 2, host.results.size());
    }

    @Test
    public void serverErrorKeepsItsStatus() throws Exception {
        device(TDP);
        host.mobileData(null);
        host.pay("tx-1", 50, 1, "u");
        // No short code is set for price 50, so the server's 400 and its text come through
        // unchanged.
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 1, 400, "no short code for operator 1 price 50");
    }

    @Test
    public void dtacOnMobileDataChargesTheLookedUpNumber() throws Exception {
        device(DTAC);
        host.mobileData("66812345678");
        host.pay("tx-1", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_SUCCESS, 3, 201, "Success");
        // The server records the charge on the number the gateway gave.
        assertTrue(host.charges().get(0).matches("dtac msisdn=66812345678 referenceId=13A122AAAAAA993456.{4} transactionId=tx-1 smsId=1"));

        // Without a gateway number the lookup fails with 501 and the server's text as it stands.
        host.mobileData(null);
        host.pay("tx-2", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 3, 501, "NOT GOOG RESPONSE FOR MSISDN");
    }

    @Test
    public void aisDcbOnMobileDataChargesWithTheGatewaysPasskey() throws Exception {
        device(AIS);
        Config.setAisVersionToDcb();
        host.mobileData("66898765432");
        host.pay("tx-1", 99, 1, "u");
        Message m = host.awaitResult();
        assertEquals(201, m.arg2);
        // The message text is the passkey response; its orderRef is the line's number.
        assertTrue((String) m.obj, ((String) m.obj).matches("AisGeneratePasskeyResponse \\[code=20000, .*orderRef=66898765432, .*"));
        assertTrue(host.charges().get(0).startsWith("ais-dcb msisdn=66898765432 "));

        // DCB on mobile data without a line fails with 600 before any charge.
        host.mobileData(null);
        host.pay("tx-2", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 2, 600, "no mobile data session");

        // Replacing the route with a 503 makes the passkey step fail with status 600.
        host.server.route("/directcharging/gssoweb", request -> StubServer.Response.text(503, "busy"));
        host.pay("tx-3", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 2, 600, "get ais generator key error");
    }

    @Test
    public void aisOnWifiTakesNumberThenOtp() throws Exception {
        device(AIS);
        Config.setAisVersionToDcb();
        host.wifi();
        host.pay("tx-1", 99, 1, "u");
        AlertDialog number = host.awaitDialog();
        // This form of the number is refused and the dialog stays open.
        host.answer(number, "0898765432", AlertDialog.BUTTON_POSITIVE);
        assertTrue(number.isShowing());
        host.answer(number, "66898765432", AlertDialog.BUTTON_POSITIVE);
        assertFalse(number.isShowing());
        AlertDialog otp = host.awaitDialog();
        // The code is everything after the server SMS's first four characters.
        String code = host.lastServerSms("66898765432").substring(4);
        // 1111 unless that is the code, so the entered OTP is always wrong.
        host.answer(otp, code.equals("1111") ? "2222" : "1111", AlertDialog.BUTTON_POSITIVE);
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 2, 401, "wrong OTP");

        host.pay("tx-2", 99, 1, "u");
        host.answer(host.awaitDialog(), "66898765432", AlertDialog.BUTTON_POSITIVE);
        otp = host.awaitDialog();
        host.answer(otp, host.lastServerSms("66898765432").substring(4), AlertDialog.BUTTON_POSITIVE);
        assertResult(host.awaitResult(), Client.RESULT_SUCCESS, 2, 201, "request sent");
        // The wrong-OTP payment made no charge.
        assertEquals(1, host.charges().size());
        assertTrue(host.charges().get(0).matches("ais-wifi msisdn=66898765432 .* transactionId=tx-2 smsId=1"));

        // the number is kept in the "share" preferences for the next payment
        host.pay("tx-3", 99, 1, "u");
        number = host.awaitDialog();
        assertEquals("66898765432", CarrierHost.editText(number.getWindow().getDecorView()).getText().toString());
        // Cancel, even with a number filled in, ends the payment with 603.
        host.answer(number, "66898765432", AlertDialog.BUTTON_NEGATIVE);
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 2, 603, "User Cancel");
    }

    @Test
    public void noConnectionIsReported() throws Exception {
        device(TDP);
        // offline leaves a disconnected mobile info active, not null.
        host.offline();
        host.pay("tx-1", 99, 1, "u");
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 1, 501, "network not connected");
    }

    @Test
    public void unknownOperatorIsRefused() throws Exception {
        device("460001234567890");
        host.mobileData(null);
        // pay returns false, yet the handler still gets a result message.
        assertFalse(host.pay("tx-1", 99, 1, "u"));
        assertResult(host.awaitResult(), Client.RESULT_FAIL, 0, 502, "unsupported operator");
    }
}
