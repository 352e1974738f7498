package com.lanveria.enginetcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;

import com.lanveria.engine.LuaEngine;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;

public class DeviceJobsTest extends GameCase {

    @Test
    public void getMachineIdAnswersTheMac() throws Exception {
        host.call("getMachineId");
        // A MAC address, so the id holds colons.
        assertTrue(new JSONObject(host.result("getMachineId")).getString("machineId").contains(":"));
    }

    @Test
    public void sendSmsByGetNewPWAnswersTheMachineIdWithoutSms() throws Exception {
        host.call("sendSmsByGetNewPW");
        // Answers the machine id without sending any text.
        assertTrue(host.result("sendSmsByGetNewPW").startsWith("{\"machineId\""));
    }

    @Test
    public void getPhoneInfoAnswersTheSim() throws Exception {
        host.call("getPhoneInfo");
        JSONObject info = new JSONObject(host.result("getPhoneInfo"));
        assertEquals("404100123456789", info.getString("imsi"));
        // The first five digits of the IMSI: "404100123456789" gives "40410".
        assertEquals("40410", info.getString("phoneCardType"));
        assertEquals("8991000900000000001", info.getString("iccid"));
        // Empty when the SIM holds no number.
        assertEquals("", info.getString("phoneNum"));
    }

    @Test
    public void getNetworkAvailabilityFollowsTheConnection() throws Exception {
        host.call("GetNetworkAvailability");
        assertEquals("{\"Availability\":1}", host.result("GetNetworkAvailability"));

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network answers 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.call("GetNetworkAvailability");
        assertEquals("{\"Availability\":0}", host.result("GetNetworkAvailability"));
    }

    @Test
    public void getNetworkActivityAnswersTheType() throws Exception {
        host.call("GetNetworkActivity");
        assertTrue(host.result("GetNetworkActivity").matches("\\{\"Type\":[1-4]\\}"));
    }

    @Test
    public void getBatteryLevelAnswersAPercentage() {
        host.call("GetBatteryLevel");
        // A percentage of level over scale from the battery broadcast.
        assertEquals("{\"Level\":90}", host.result("GetBatteryLevel"));
    }

    @Test
    public void getBatteryLevelFailsWithoutAScale() {
        // This broadcast has no scale, so the percentage cannot be made and the call fails.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        host.call("GetBatteryLevel");
        assertEquals("1", host.get("GetBatteryLevel", "CallResult"));
    }

    @Test
    public void getMemoryAnswersAllFourAsText() throws Exception {
        host.call("getMemory");
        JSONObject memory = new JSONObject(host.result("getMemory"));
        assertTrue(Long.parseLong(memory.getString("totalMem")) > 0);
        // All four values come back as text, even the flag.
        assertEquals("false", memory.getString("lowMemory"));
    }

    @Test
    public void deviceShakeVibratesHalfASecondOnce() {
        host.call("DeviceShake");
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        // No delay, then 500 ms on; repeat -1 means once.
        assertArrayEquals(new long[] {0, 500}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void sendSmsByRegisterSendsAndReportsTheRadiosAnswer() {
        host.set("sendSmsByRegister", "sendSmsByRegister_parm", "{\"toPhone\":\"56789\",\"smsContext\":\"REG 1\"}");
        host.call("sendSmsByRegister");
        assertEquals("", host.result("sendSmsByRegister"));

        // The radio is off when the next text goes: it reports that before the host's radio would.
        LuaEngine.callJava("sendSmsByRegister");
        // Only the main looper runs, so this radio-off report arrives before the host's own radio
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        host.app.sendOrderedBroadcast(new Intent("LANVERIA_NEW_DDZ_SENT_SMS_ACTION"), null, null, null,
                android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        host.idle();
        assertEquals("1", host.get("sendSmsByRegister", "CallResult"));

        // A text without smsContext fails at once.
        host.set("sendSmsByRegister", "sendSmsByRegister_parm", "{\"toPhone\":\"56789\"}");
        host.call("sendSmsByRegister");
        assertEquals("1", host.get("sendSmsByRegister", "CallResult"));
    }

    @Test
    public void sendSmsByRegisterReportsEachTextOnce() {
        // "REG 1 " plus 200 characters is 206, more than one text holds, so it goes in two parts.
        String text = "REG 1 " + "x".repeat(200);
        host.set("sendSmsByRegister", "sendSmsByRegister_parm", "{\"toPhone\":\"56789\",\"smsContext\":\"" + text + "\"}");
        host.call("sendSmsByRegister");
        // The radio reports each of the long text's two parts sent; the host reported the last.
        host.app.sendOrderedBroadcast(new Intent("LANVERIA_NEW_DDZ_SENT_SMS_ACTION"), null, null, null,
                Activity.RESULT_OK, null, null);
        host.idle();
        host.set("sendSmsByRegister", "sendSmsByRegister_parm", "{\"toPhone\":\"56789\",\"smsContext\":\"REG 2\"}");
        host.call("sendSmsByRegister");
        int reports = 0;
        for (String line : LuaEngine.calls) {
            reports += line.startsWith("event_call sendSmsByRegister ") ? 1 : 0;
        }
        // Two texts give two reports, not one per part.
        assertEquals(2, reports);
    }

    @Test
    public void sendSmsByRegisterFailsWithoutANumber() {
        host.set("sendSmsByRegister", "sendSmsByRegister_parm", "{\"toPhone\":\"\",\"smsContext\":\"REG 1\"}");
        host.call("sendSmsByRegister");
        // An empty number fails without sending.
        assertEquals("1", host.get("sendSmsByRegister", "CallResult"));
    }

    @Test
    public void getContactsAnswersTheAddressBook() throws Exception {
        host.contact("Asha", "9876500001");
        host.call("getContacts");
        // Gives the address book read time to answer.
        host.waitFor(2000);
        assertEquals("[{\"name\":\"Asha\",\"phone\":\"9876500001\"}]", host.result("getContacts"));
    }

    @Test
    public void bankruptAllowanceAlarmShowsItsNotificationWhenDue() throws Exception {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.set("setBankruptAllowanceAlarm", "setBankruptAllowanceAlarm_parm",
                "{\"tips\":\"t\",\"title\":\"Allowance\",\"content\":\"Free chips\",\"delayMillis\":5000}");
        host.call("setBankruptAllowanceAlarm");
        host.waitFor(1000);
        // A 5000 ms delay: nothing after one second, one notification after seven.
        assertEquals(0, shadowOf(nm).size());
        host.waitFor(6000);
        assertEquals(1, shadowOf(nm).size());
        // The ticker is the tips text.
        assertEquals("t", shadowOf(nm).getAllNotifications().get(0).tickerText);
    }

    @Test
    public void bankruptAllowanceAlarmNeedsEveryKey() throws Exception {
        // No content key, so no notification even after the short delay.
        host.set("setBankruptAllowanceAlarm", "setBankruptAllowanceAlarm_parm", "{\"tips\":\"t\",\"title\":\"a\",\"delayMillis\":10}");
        host.call("setBankruptAllowanceAlarm");
        host.waitFor(1000);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void umengEventReportsTheEventId() {
        host.set("umengEvent", "umengEvent_parm", "{\"eventId\":\"OpenShop\"}");
        host.call("umengEvent");
        assertTrue(MobclickAgent.records.contains("event OpenShop"));
    }

    @Test
    public void umengErrorReportsLuaCrashesAndBadJson() {
        host.set("umengError", "umengError_parm", "{\"errContext\":\"nil index\"}");
        host.call("umengError");
        // Lua errors are reported with a "Lua crash: " prefix.
        assertTrue(MobclickAgent.records.contains("error Lua crash: nil index"));

        host.set("umengError", "umengError_parm", "oops");
        host.call("umengError");
        String last = MobclickAgent.records.get(MobclickAgent.records.size() - 1);
        // Bad JSON is reported as an exception, with the raw text after "**errText == ".
        assertTrue(last.startsWith("error errorReport exception: ") && last.endsWith("**errText == oops"));
    }
}
