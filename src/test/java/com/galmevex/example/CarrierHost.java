package com.galmevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galmevex.pay.Client;
import com.galmevex.pay.Config;
import com.lanveria.stubserver.CarrierRoutes;
import com.lanveria.stubserver.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the carrier billing library, as an app and the device would: an
 * Activity, a Handler that prints each result message, the SIM (IMSI), the network (mobile data or
 * Wi-Fi), the radio that sends an SMS and reports its sent result, the user at the dialogs, and the
 * loopback stand-in server (CarrierRoutes) that Config.setHost points the library at.
 */
public class CarrierHost {
    public final Application app;
    public final StubServer server;
    public final Activity activity;
    /** The result messages the handler got, in order (copies). */
    public final List<Message> results = new ArrayList<Message>();
    public final Handler handler;
    /** The result the radio reports for each SMS sent (Activity.RESULT_OK or an SmsManager error). */
    public int smsResult = Activity.RESULT_OK;
    /** The last SMS the library sent. */
    public ShadowSmsManager.TextSmsParams lastSms;
    private final List<Dialog> seen = new ArrayList<Dialog>();
    private int taken;

    public CarrierHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the library's permission checks pass
        // under Robolectric.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        server = new StubServer(Files.createTempDirectory("carrier-server").toFile());
        CarrierRoutes.install(server);
        server.start();
        Config.setHost(server.baseUrl().substring("http://".length()));
        // Drops any SMS left from an earlier test so step() does not treat it as sent by this one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to the main looper, so results arrive only while step() or answer() idles it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("handler what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj);
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                results.add(Message.obtain(msg));
            }
        };
    }

    /** The SIM in the device: its IMSI (null: no SIM). */
    public void sim(String imsi) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
    }

    /** The device is on mobile data; the carrier's gateway knows the session's number as line (null: none). */
    public void mobileData(String line) throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        CarrierRoutes.put(server, "line", line);
    }

    /** The device is on Wi-Fi (its mobile data is off). */
    public void wifi() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        CarrierRoutes.put(server, "line", null);
    }

    /** The device has neither mobile data nor Wi-Fi. */
    public void offline() {
        // -1 matches neither type: both are disconnected and the active info is the disconnected
        // mobile one, not null.
        network(-1);
    }

    private void network(int active) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", active == ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", active == ConnectivityManager.TYPE_MOBILE);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // Also registered as Network objects, for callers that use getAllNetworks or
        // getNetworkInfo(Network).
        cm.addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), wifi);
        cm.addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE), mobile);
        cm.setActiveNetworkInfo(active == ConnectivityManager.TYPE_WIFI ? wifi : mobile);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        // After the type come subtype 0, available true, and connected as given.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // the shadow leaves the type name out; a device's NetworkInfo has it
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** A short code the server hands out for that operator and price. */
    public void shortCode(int operatorId, int price, String code) throws Exception {
        // Keyed as shortcode.<operator>.<price>, e.g. shortcode.1.99; a price with no key makes
        // the server answer 400.
        CarrierRoutes.put(server, "shortcode." + operatorId + "." + price, code);
    }

    /** Client.pay with the host's activity and handler; prints what it returned. */
    public boolean pay(String phone, int price, int type, String userId) {
        boolean sent = Client.pay(activity, handler, phone, price, type, userId);
        System.out.println("pay(" + phone + ", " + price + ", " + type + ", " + userId + ") = " + sent);
        return sent;
    }

    /** Runs the device until the handler has got a result message not yet taken, and returns it. */
    public Message awaitResult() throws Exception {
        // Up to 1000 steps of at least 10 ms each; taken counts results already handed out, so
        // each call returns the next one in order.
        for (int t = 0; t < 10000 && results.size() == taken; t += 10) {
            step();
        }
        if (results.size() == taken) {
            throw new IllegalStateException("no result message came");
        }
        return results.get(taken++);
    }

    /** Runs the device for ms. */
    public void runFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    /** Runs the device until the library shows a new dialog with an input, and returns it. */
    public AlertDialog awaitDialog() throws Exception {
        for (int t = 0; t < 10000; t += 10) {
            step();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog and is skipped; seen keeps a dialog that
                // stays open, such as after a refused number, from being returned twice.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && !seen.contains(d)) {
                    seen.add(d);
                    System.out.println("dialog \"" + shadowOf((AlertDialog) d).getTitle() + "\"");
                    return (AlertDialog) d;
                }
            }
        }
        throw new IllegalStateException("no dialog came");
    }

    /** The user types text into the dialog and presses its button (BUTTON_POSITIVE or BUTTON_NEGATIVE). */
    public void answer(AlertDialog dialog, String text, int button) {
        // The dialog must hold an EditText; otherwise editText returns null and this throws
        // NullPointerException.
        editText(dialog.getWindow().getDecorView()).setText(text);
        System.out.println("user types " + text + (button == AlertDialog.BUTTON_POSITIVE ? ", OK" : ", Cancel"));
        dialog.getButton(button).performClick();
        // Runs what the click posted, such as a dismiss, before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dialog " + (dialog.isShowing() ? "stays" : "closed"));
    }

    static EditText editText(View view) {
        // Depth first; the first EditText found wins.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last SMS text the server sent to msisdn (the user reads it on the phone). */
    public String lastServerSms(String msisdn) throws Exception {
        String text = null;
        for (String line : Files.readAllLines(server.file(CarrierRoutes.SMS).toPath(), StandardCharsets.UTF_8)) {
            // The space stops a longer number that begins with msisdn from matching; the last
            // matching line wins, and null comes back when none does.
            if (line.startsWith(msisdn + " ")) {
                text = line.substring(msisdn.length() + 1);
            }
        }
        return text;
    }

    /** The charges the server made, one line each. */
    public List<String> charges() throws Exception {
        // No charges file yet means no charges, not an error.
        return server.file(CarrierRoutes.CHARGES).isFile()
                ? Files.readAllLines(server.file(CarrierRoutes.CHARGES).toPath(), StandardCharsets.UTF_8)
                : new ArrayList<String>();
    }

    /** One turn of the device: the main looper runs, an SMS the library sent leaves with its sent result. */
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Cleared first so the next step does not deliver the same SMS's result again.
        if (sent != null) {
            sms.clearLastSentTextMessageParams();
            lastSms = sent;
            System.out.println("sms to " + sent.getDestinationAddress() + ": " + sent.getText());
            // The sent PendingIntent carries smsResult as its result code, as the radio would
            // report it.
            sent.getSentIntent().send(smsResult);
            // Lets the library's receiver handle that result before the next step.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Gives other threads, such as the stub server's, time to run.
        Thread.sleep(10);
    }

    public void close() throws Exception {
        // setHost(null) leaves nothing pointed at the stopped server.
        server.stop();
        Config.setHost(null);
    }
}
