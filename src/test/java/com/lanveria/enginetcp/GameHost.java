package com.lanveria.enginetcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.admobile.db.AdDataBaseManager;
import com.lanveria.admobile.util.AdReportManager;
import com.lanveria.admobile.util.Constant;
import com.lanveria.device.ContactsProvider;
import com.lanveria.engine.LuaEngine;
import com.lanveria.stubserver.AdRoutes;
import com.lanveria.payment.paymode.mycard.MyCardCreateOrderTask;
import com.lanveria.payment.util.BConstant;
import com.lanveria.stubserver.PayModeRoutes;
import com.lanveria.stubserver.PayRoutes;
import com.lanveria.stubserver.ImageRoutes;
import com.lanveria.stubserver.StubServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the host's part for the game, as a device and the engine would: starts Game, grants the
 * manifest's permissions as install does for target 22, runs the loopback stand-in server, and
 * plays Lua's side one script line at a time.
 */
public class GameHost {
    public final Application app;
    public final Game game;
    public final StubServer server;
    /** Activities of this app that jobs started, newest last. */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
    /** Intents of started activities that were asked for a result not yet given. */
    private final List<Intent> forResult = new ArrayList<Intent>();
    /** Intents that jobs sent to other apps, newest last. */
    public final List<Intent> intents = new ArrayList<Intent>();
    /** The SMS the radio sent, "to text", newest last. */
    public final List<String> sms = new ArrayList<String>();
    /** The game's embedded web view and the page the browser engine last loaded in it. */
    private WebView page;
    private String pageUrl;
    /** The page each web view of a started activity last loaded. */
    private final Map<WebView, String> activityPages = new HashMap<WebView, String>();

    /**
     * Counts the notifications already printed, so showNotifications prints only newer ones.
     */
    private int notificationsShown;
    /** How other apps answer the next activities started for a result: result code and picture (or null). */
    private final List<Object[]> answers = new ArrayList<Object[]>();
    /** 256 MB in ShadowStatFs's blocks. */
    private static final int FREE_BLOCKS = 65536;

    /**
     * Everything Game may read at start-up is set first: permissions, device, statics, server and
     * pay addresses. Game is built last, then the loopers run so its start-up work is done before
     * a test begins.
     */
    public GameHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Grants every permission the manifest asks for up front, since target 22 has no runtime
        // prompts.
        shadowOf(app).grantPermissions(permissions);
        // The device: a ready SIM, a battery, alarms that fire as time passes, an address book.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("358240051111110");
        shadowOf(tm).setSubscriberId("404100123456789");
        shadowOf(tm).setSimOperator("40410");
        shadowOf(tm).setSimSerialNumber("8991000900000000001");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The SIM's SMS subscription (the shadows have no SMS service to ask for it), and the
        // network's type name, which the shadow leaves out and a device's NetworkInfo has.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // A battery level of 45 on a scale of 50 is 90 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // Alarms fire as the shadow clock passes them, so the idleFor calls in pause and waitFor
        // set them off.
        ShadowAlarmManager.setAutoSchedule(true);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The device: a mounted SD card, free space on it and inside, a back and a front camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        HostCamera.install();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The dictionary lives in LuaEngine statics, so whatever the last test left there is
        // cleared.
        LuaEngine.reset();
        // The ad reports keep their queue's database, their threads and the rates in statics: a new device has none.
        ReflectionHelpers.setStaticField(AdDataBaseManager.class, "manager", null);
        ReflectionHelpers.setStaticField(AdReportManager.class, "manager", null);
        Constant.rateMap = new HashMap<String, String>();
        // Each host serves from a new temp folder, so one test's files never show up in the next.
        server = new StubServer(Files.createTempDirectory("stub-server").toFile());
        PayRoutes.install(server);
        AdRoutes.install(server);
        ImageRoutes.install(server);
        PayModeRoutes.install(server);
        server.start();
        // The pay modes' fixed addresses point at the stand-in server.
        MyCardCreateOrderTask.CREATE_ORDER_URL = server.baseUrl() + "/card_create_order_new.php";
        BConstant.WEB_PAY_URL = server.baseUrl() + "/m/index.php";
        game = Robolectric.buildActivity(Game.class).setup().get();
        idle();
    }

    /** Plays one script line; see README for the commands. */
    public void run(String line) throws Exception {
        line = line.replace("${server}", server.baseUrl()).replace("${folder}", server.folder.getPath())
                .replace("${images}", game.getImagePath()).trim();
        // ${group.key} is what Java left in Lua's dictionary, as Lua would read it.
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\.(\\w+)\\}").matcher(line);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(get(m.group(1), m.group(2)))));
        }
        line = m.appendTail(sb).toString();
        // Blank lines and lines starting with # do nothing.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Splitting into at most 4 words lets a set keep the spaces in its value: "set g k a b"
        // stores "a b".
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
        case "set":
            set(w[1], w[2], w.length > 3 ? w[3] : "");
            break;
        case "seti":
            LuaEngine.dict_set_int(w[1], w[2], Integer.parseInt(w[3]));
            break;
        case "call":
            call(w[1]);
            break;
        case "wait":
            waitFor(Long.parseLong(w[1]));
            break;
        case "dump":
            for (Map.Entry<String, Object> e : LuaEngine.group(w[1]).entrySet()) {
                System.out.println(w[1] + "." + e.getKey() + "=" + e.getValue());
            }
            break;
        case "click":
            view(w[1]).performClick();
            idle();
            break;
        case "contact":
            contact(w[1], w[2]);
            break;
        case "show":
            System.out.println("show " + w[1] + " " + describe(w[1]));
            break;
        case "item":
            item(w[1], Integer.parseInt(w[2]));
            break;
        case "server":
            if (w[1].equals("down")) {
                server.stop();
            } else {
                server.start();
            }
            break;
        case "sim":
            sim(w[1]);
            break;
        case "page":
            // A page line is split into 3 so the JSON args keep their spaces. With no method
            // given, it prints the page last loaded.
            String[] p = line.split("\\s+", 3);
            Object answer = p.length > 1 ? page(p[1], new JSONArray(p.length > 2 ? p[2] : "[]")) : null;
            System.out.println("page " + (p.length > 1 ? p[1] + (answer == null ? "" : " -> " + answer)
                    : shadowOf(activityWebView()).getLastLoadedUrl()));
            break;
        case "type":
            ((TextView) view(w[1])).setText(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
            idle();
            break;
        case "seek":
            ((ProgressBar) view(w[1])).setProgress(Integer.parseInt(w[2]));
            idle();
            break;
        case "pause":
            // Moves the main looper's clock forward by ms and runs tasks due in that time. Unlike
            // wait, it neither sleeps nor watches background work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
            idle();
            break;
        case "back":
            back();
            break;
        case "toast":
            System.out.println("toast " + toast());
            break;
        case "ls":
            File[] files = new File(w[1]).listFiles();
            // Sorting gives listings a fixed order. A folder that does not exist makes listFiles
            // return null, and this line fails.
            Arrays.sort(files);
            for (File f : files) {
                System.out.println("file " + f.getName() + " " + f.length());
            }
            break;
        case "answer":
            // "ok" answers RESULT_OK with a new photo; any other word cancels with no picture.
            answer(w[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, w[1].equals("ok") ? photo() : null);
            break;
        default:
            throw new IllegalArgumentException("unknown script line: " + line);
        }
    }

    public void set(String group, String key, String value) {
        LuaEngine.dict_set_string(group, key, value);
    }

    /** Lua calls Java with that method name, then the loopers run until idle. */
    public void call(String method) {
        LuaEngine.callJava(method);
        idle();
    }

    /** Adds a person to the device's address book. */
    public void contact(String name, String phone) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
    }

    /** Puts another SIM in: its IMSI, and its operator (MCC+MNC, the IMSI's first five digits). */
    public void sim(String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(imsi);
        // The operator is the IMSI's first five digits, so "404100123456789" gives "40410".
        shadowOf(tm).setSimOperator(imsi.substring(0, 5));
    }

    /**
     * Plays the script of the page in the newest started activity's web view, else in the game's
     * embedded one (no JavaScript runs here): calls method "Name.method" of the object the app gave
     * the page as Name, as a WebView does only for @JavascriptInterface methods (of any class), with
     * the JSON args; answers what it returns.
     */
    public Object page(String call, JSONArray args) throws Exception {
        String[] name = call.split("\\.");
        Object bridge = shadowOf(activityWebView()).getJavascriptInterface(name[0]);
        // A method is matched by name, argument count and the annotation. Arguments convert only
        // to boolean, int and String; any other parameter type gets null.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name[1]) && m.getParameterTypes().length == args.length()
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    values[i] = args.isNull(i) ? null : type == boolean.class ? args.getBoolean(i)
                            : type == int.class ? args.getInt(i) : type == String.class ? args.get(i).toString() : null;
                }
                // setAccessible allows a public method to be invoked on an object whose class is
                // not public.
                m.setAccessible(true);
                Object answer = m.invoke(bridge, values);
                // Work the page call posted to the main looper runs before the answer is returned.
                idle();
                return answer;
            }
        }
        throw new IllegalStateException("the page cannot call " + call);
    }

    /** The web view of the newest started activity that is not finishing, else the game's embedded one. */
    private WebView activityWebView() {
        // Searches newest first, so a page opened over another one is the one addressed.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                WebView web = webView(started.get(i).get().getWindow().getDecorView());
                if (web != null) {
                    return web;
                }
            }
        }
        WebView web = (WebView) game.findViewById(com.telrinor.threecardpokeren_IN.R.id.id_embed_webview);
        if (web != null) {
            return web;
        }
        throw new IllegalStateException("neither a started activity nor the game shows a web view");
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first in child order: the first WebView found wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) v).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    public String get(String group, String key) {
        return LuaEngine.dict_get_string(group, key);
    }

    /** The value Lua was last handed for event, or null when the event failed or never came. */
    public String result(String event) {
        // CallResult "0" marks success. Any other value, or none, gives null even when a result
        // was written.
        return "0".equals(get(event, "CallResult")) ? get(event, event + "_result") : null;
    }

    /** Runs the main looper, the started activities and the device until nothing is left to do now. */
    public void idle() {
        // At most 20 rounds, so jobs that keep posting work cannot hang a test. A round that
        // starts, sends, loads and ends nothing stops early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            showNotifications();
            // The || short-circuits, so only one kind of work happens per round and the looper
            // runs again before the next.
            if (!startNext() && !sendSms() && !loadPage() && !endFinished()) {
                return;
            }
        }
    }

    /** The radio sends the last text a job handed to SmsManager and reports it sent, then delivered. */
    private boolean sendSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Only the last sent text is visible, and clearing it lets a later round see a new one. Of
        // two texts sent in one looper pass, only the second is seen.
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        if (text == null) {
            return false;
        }
        sms.clearLastSentTextMessageParams();
        this.sms.add(text.getDestinationAddress() + " " + text.getText());
        System.out.println("sms " + text.getDestinationAddress() + " " + text.getText());
        if (text.getSentIntent() != null) {
            // The sent intent goes out as an ordered broadcast carrying RESULT_OK, as after a
            // successful send.
            app.sendOrderedBroadcast(shadowOf(text.getSentIntent()).getSavedIntent(), null, null, null,
                    Activity.RESULT_OK, null, null);
        }
        if (text.getDeliveryIntent() != null) {
            app.sendBroadcast(shadowOf(text.getDeliveryIntent()).getSavedIntent());
        }
        return true;
    }

    private void showNotifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (; notificationsShown < all.size(); notificationsShown++) {
            Notification n = all.get(notificationsShown);
            System.out.println("notification " + n.tickerText + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The back key: it cancels the dialog on top when it can be cancelled, else goes to the top activity. */
    public void back() {
        Dialog dialog = null;
        // The last showing dialog in the shown list is taken as the one on top.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                dialog = d;
            }
        }
        if (dialog != null) {
            // A dialog that cannot be cancelled swallows back and leaves the activity alone.
            if (shadowOf(dialog).isCancelable()) {
                dialog.cancel();
            }
        } else {
            top().onBackPressed();
        }
        idle();
    }

    /** The text of the latest toast: its own, or that of its view's first TextView. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast made with text has that text. A toast with a custom view has none, so its first
        // leaf TextView is read.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        View view = toast.getView();
        // Follows only first children, down to a leaf.
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The activity on top: the newest started one still running, else Game. */
    public Activity top() {
        Activity top = game;
        // Goes oldest to newest, so the last one not finishing wins.
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isFinishing()) {
                top = c.get();
            }
        }
        return top;
    }

    /**
     * The other app that the next activity started for a result goes to answers with resultCode:
     * a camera writes picture where EXTRA_OUTPUT says, a picker or a crop hands back its uri.
     */
    public void answer(int resultCode, File picture) {
        answers.add(new Object[] { resultCode, picture });
    }

    /** A photo file the host made: a 640x480 JPEG, as HostCamera takes. */
    public static File photo() throws IOException {
        File file = new File(Files.createTempDirectory("photo").toFile(), "photo.jpg");
        Files.write(file.toPath(), HostCamera.photo(640, 480));
        return file;
    }

    private void deliver(Intent intent, Object[] answer) throws IOException {
        File picture = (File) answer[1];
        Intent data = null;
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With EXTRA_OUTPUT, the picture is copied into that uri and data stays null, as a camera
        // does. Without it, data carries the picture's file uri, as a picker does.
        if (picture != null && output != null) {
            OutputStream out = app.getContentResolver().openOutputStream(output);
            try {
                Files.copy(picture.toPath(), out);
            } finally {
                out.close();
            }
        } else if (picture != null) {
            data = new Intent().setData(Uri.fromFile(picture));
        }
        // The result goes to the activity on top, whichever activity made the request.
        shadowOf(top()).receiveResult(intent, (Integer) answer[0], data);
    }

    /** Lets background work finish: loopers idle and the clock runs, for at most ms. */
    public void waitFor(long ms) throws InterruptedException {
        // quiet counts ms with nothing busy; 300 ms of quiet ends the wait early. With ms 3000
        // there are at most 300 rounds of 10 ms of clock.
        long quiet = 0;
        for (long t = 0; t < ms; t += 10) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real 5 ms sleep gives background threads time to run, since moving the looper
            // clock alone does not.
            Thread.sleep(5);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // Any task still scheduled on the main looper counts as busy, even one far ahead. A
            // job that leaves such a task runs waitFor to its full ms.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || appThreadsRunning()
                    || !shadowOf(Looper.getMainLooper()).isIdle()
                    || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0
                    || adReportsSending();
            quiet = busy ? 0 : quiet + 10;
            if (quiet >= 300) {
                break;
            }
        }
        idle();
    }

    /** An ad report thread (AdReportManager's) is at work rather than waiting for a task. */
    private static boolean adReportsSending() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A report thread in WAITING is idle. Any other state, including TIMED_WAITING, counts
            // as sending.
            if (t.getName().equals("ad-report") && t.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the next activity a job asked for: this app's through its controller (the one it
     * covers pauses), others printed.
     */
    private boolean startNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // Game's record of a request for a result. It is compared by identity below, so it counts
        // only when Game started this very intent.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved against installed activities, so one of this app's
            // own is also built through a controller.
            component = intent.resolveActivity(app.getPackageManager());
        }
        // An intent for Game takes the other-apps branch, because Game is never built a second
        // time.
        if (component != null && component.getPackageName().equals(app.getPackageName())
                && !component.getClassName().equals(Game.class.getName())) {
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // Only the started activity on top is paused. Game is not paused here.
                ActivityController<? extends Activity> below = top(started.size());
                if (below != null) {
                    below.pause();
                }
                // A request code below zero means a plain start that owes no result.
                if (asked != null && asked.intent == intent && asked.requestCode >= 0) {
                    forResult.add(intent);
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                started.add(controller);
                System.out.println("start " + type.getSimpleName());
                // An activity that finishes during setup gets no surfaces.
                if (!controller.get().isFinishing()) {
                    surfaces(controller.get().getWindow().getDecorView(), true);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else {
            intents.add(intent);
            System.out.println("intent " + intent.getAction() + " " + intent.getDataString() + " "
                    + (intent.getExtras() == null ? "{}" : intent.getExtras().toString()));
            // Answers queued by answer() go to other apps' intents in order, one per intent.
            if (!answers.isEmpty()) {
                try {
                    deliver(intent, answers.remove(0));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    /**
     * Takes down the started activities that finished, as the system does: surfaces go, then pause,
     * stop, destroy; a result it was asked for goes to the activity below it (the game at the
     * bottom), which comes back on top.
     */
    private boolean endFinished() {
        // Ends one activity per call; idle keeps calling until none is left.
        for (int i = 0; i < started.size(); i++) {
            ActivityController<? extends Activity> c = started.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // Whether it was on top is read before destroy, because top() skips destroyed
                // activities.
                boolean onTop = top(started.size()) == c;
                // Surfaces go before pause, as when a window is taken down.
                surfaces(c.get().getWindow().getDecorView(), false);
                c.pause().stop().destroy();
                System.out.println("end " + c.get().getClass().getSimpleName());
                ActivityController<? extends Activity> below = top(i);
                // remove is true only for an intent started for a result, so each result is
                // delivered once.
                if (forResult.remove(c.getIntent())) {
                    shadowOf(below == null ? game : below.get()).receiveResult(c.getIntent(),
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                // The one below resumes only if the ended activity was covering it.
                if (below != null && onTop && !below.get().isFinishing()) {
                    below.resume();
                }
                return true;
            }
        }
        return false;
    }

    /** The surfaces of the SurfaceViews in view are made (as when a window shows) or taken away. */
    private static void surfaces(View view, boolean made) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
            // Iterating over a copy keeps a callback that removes itself from disturbing the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                if (made) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), made);
            }
        }
    }

    /** Threads the app started without a name (new Thread()) that still run. */
    private static boolean appThreadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only unnamed threads are named "Thread-" plus a number; app threads given a name are
            // not counted.
            if (t.isAlive() && t.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }

    /** The newest started activity before index end that is not taken down, or null. */
    private ActivityController<? extends Activity> top(int end) {
        for (int i = end - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                return started.get(i);
            }
        }
        return null;
    }

    /**
     * Plays the browser engine's part for the game's embedded web view: a page URL newly asked for
     * (not a javascript: call) goes into the history, and the client hears it start and finish.
     */
    private boolean loadPage() {
        if (loadActivityPage()) {
            return true;
        }
        WebView web = (WebView) game.findViewById(com.telrinor.threecardpokeren_IN.R.id.id_embed_webview);
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        // A javascript: url runs in the current page and adds no history. The same url again in
        // the same web view is not a new load.
        if (url == null || url.startsWith("javascript:") || (web == page && url.equals(pageUrl))) {
            return false;
        }
        page = web;
        pageUrl = url;
        // Pushing to history is what lets GoBackWebView find an earlier page.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return true;
    }

    /** The same for a page newly asked for in the web view (with a client) of a started activity. */
    private boolean loadActivityPage() {
        for (ActivityController<? extends Activity> c : started) {
            WebView web = c.get().isDestroyed() ? null : webView(c.get().getWindow().getDecorView());
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            // Web views without a client are skipped, as are urls already seen in that web view.
            if (url != null && !url.startsWith("javascript:") && shadowOf(web).getWebViewClient() != null
                    && !url.equals(activityPages.get(web))) {
                activityPages.put(web, url);
                shadowOf(web).pushEntryToHistory(url);
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                return true;
            }
        }
        return false;
    }

    /** What a script's show line prints: the view's text or page, or that none is shown. */
    private String describe(String idName) throws Exception {
        try {
            View v = view(idName);
            if (v instanceof WebView) {
                WebHistoryItem item = ((WebView) v).copyBackForwardList().getCurrentItem();
                String last = shadowOf((WebView) v).getLastLoadedUrl();
                // Reports the current history item if there is one, else the last loaded url, plus
                // any trailing javascript: call.
                return "page " + (item != null ? item.getUrl() : last)
                        + (last.startsWith("javascript:") ? " ran " + last : "");
            }
            if (v instanceof ViewGroup) {
                return "rows " + shown(idName);
            }
            return v instanceof TextView ? "text " + ((TextView) v).getText() : v.getClass().getSimpleName();
        } catch (IllegalStateException e) {
            return "not shown";
        }
    }

    /** The shown view with that resource name in the topmost window that has one. */
    public View view(String idName) throws Exception {
        // getIdentifier gives 0 for an unknown name.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // The roots of every window the app shows come from WindowManagerGlobal's private mViews
        // and are copied before searching.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = new ArrayList<View>((List<View>) views.get(global));
        // Searches newest window first, so a dialog's view wins over one in the activity beneath
        // it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view shown with id " + idName);
    }

    /** Taps the row at position of the list view with that resource name. */
    public void item(String listIdName, int position) throws Exception {
        AbsListView list = (AbsListView) view(listIdName);
        // getChildAt takes a position relative to the first visible row, so a row scrolled out of
        // view gives a null child.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /** The texts shown in each shown child of the view with that resource name (a list's rows). */
    public List<String> shown(String idName) throws Exception {
        List<String> rows = new ArrayList<String>();
        ViewGroup group = (ViewGroup) view(idName);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).isShown()) {
                List<String> texts = new ArrayList<String>();
                texts(group.getChildAt(i), texts);
                rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    private static void texts(View v, List<String> texts) {
        // Hidden views and their children add no text.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Finishes the activities that jobs started, then stops the server. */
    public void close() throws Exception {
        for (ActivityController<? extends Activity> c : started) {
            // Only finish is called here; the idle that follows takes each activity down through
            // endFinished.
            c.get().finish();
        }
        idle();
        server.stop();
    }

    /**
     * The device's media store, as far as starting a camera for a file needs it (an app below
     * target 30 hands over a file uri, which the platform has the media store scan into a content
     * uri): it gives each scanned file a content uri and opens the file behind it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<File> files = new ArrayList<File>();

        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if (method.equals("scan_file")) {
                files.add(new File(arg));
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
            }
            return out;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri's last segment indexes files; a uri not handed out by call fails on parse or
            // index.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                    ParcelFileDescriptor.parseMode(mode));
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each call makes a new temp folder, so two files with the same name never collide.
     */
    public static File temp(String name) throws Exception {
        return new File(Files.createTempDirectory("game").toFile(), name);
    }
}
