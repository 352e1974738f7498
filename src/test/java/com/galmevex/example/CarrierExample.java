package com.galmevex.example;

import android.app.AlertDialog;

import com.galmevex.pay.Client;
import com.galmevex.pay.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The carrier billing library's public calls, as a host app makes them:
 * mvn -q -B test -Dtest=CarrierExample (see README). Each run puts a SIM in, picks the network,
 * calls Client.init and Client.getOperator, then Client.pay; the handler prints every result.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierExample {
    private CarrierHost host;

    @Test
    public void run() throws Exception {
        host = new CarrierHost();
        System.out.println("server " + host.server.baseUrl() + " folder " + host.server.folder);
        try {
            // Only price 99 has short codes, and every payment below uses 99.
            host.shortCode(Client.OPERATOR_TDP, 99, "4541099");
            host.shortCode(Client.OPERATOR_AIS, 99, "4542099");

            System.out.println("\n# TDP SIM on mobile data: SMS pay");
            device("520040123456789");
            host.mobileData("66811112222");
            host.pay("tx-1001", 99, 1, "user-1");
            host.awaitResult();

            System.out.println("\n# AIS SIM on mobile data, AIS version SMS (the default): SMS pay");
            device("520030987654321");
            // Set explicitly so this run does not depend on the version it starts with.
            Config.setAisVersionToSms();
            host.mobileData("66898765432");
            host.pay("tx-1002", 99, 1, "user-1");
            host.awaitResult();

            System.out.println("\n# DTAC SIM on mobile data: number lookup, then the server charges it");
            device("520051234567890");
            host.mobileData("66812345678");
            host.pay("tx-1003", 99, 1, "user-1");
            host.awaitResult();

            System.out.println("\n# AIS SIM on mobile data after Config.setAisVersionToDcb(): pass key, then charge");
            device("520030987654321");
            // The DCB setting also holds for the Wi-Fi runs below, until the finally block resets
            // it.
            Config.setAisVersionToDcb();
            host.mobileData("66898765432");
            host.pay("tx-1004", 99, 1, "user-1");
            host.awaitResult();

            System.out.println("\n# AIS SIM on Wi-Fi: phone number, OTP (a wrong one)");
            host.wifi();
            host.pay("tx-1005", 99, 1, "user-1");
            AlertDialog number = host.awaitDialog();
            // The number in this first form is refused and the dialog stays, so the second answer
            // goes to the same dialog.
            host.answer(number, "0898765432", AlertDialog.BUTTON_POSITIVE);
            host.answer(number, "66898765432", AlertDialog.BUTTON_POSITIVE);
            AlertDialog otp = host.awaitDialog();
            String sms = host.lastServerSms("66898765432");
            System.out.println("sms the server sent to 66898765432: " + sms);
            // The code is taken as the SMS text's last four characters.
            String code = sms.substring(sms.length() - 4);
            // Adds one modulo 10000 and pads to four digits, so the OTP always differs: 0417
            // becomes 0418, 9999 becomes 0000.
            host.answer(otp, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), AlertDialog.BUTTON_POSITIVE);
            host.awaitResult();

            System.out.println("\n# AIS SIM on Wi-Fi again: the right OTP");
            host.pay("tx-1006", 99, 1, "user-1");
            // The number dialog shows again on this payment and is answered at once.
            host.answer(host.awaitDialog(), "66898765432", AlertDialog.BUTTON_POSITIVE);
            otp = host.awaitDialog();
            sms = host.lastServerSms("66898765432");
            System.out.println("sms the server sent to 66898765432: " + sms);
            host.answer(otp, sms.substring(sms.length() - 4), AlertDialog.BUTTON_POSITIVE);
            host.awaitResult();

            System.out.println("\n# A SIM of no Thai operator");
            device("460001234567890");
            // No line, so the gateway knows no number for this session.
            host.mobileData(null);
            host.pay("tx-1007", 99, 1, "user-1");
            host.awaitResult();

            System.out.println("\n# charges the server made");
            for (String charge : host.charges()) {
                System.out.println(charge);
            }
        } finally {
            // Restores the SMS version and stops the server even when a step throws, so later
            // tests start from the default.
            Config.setAisVersionToSms();
            host.close();
        }
    }

    private void device(String imsi) {
        host.sim(imsi);
        System.out.println("Client.init = " + Client.init(host.activity) + ", Client.getOperator() = " + Client.getOperator());
    }
}
