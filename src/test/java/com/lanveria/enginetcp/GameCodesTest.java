package com.lanveria.enginetcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.telrinor.threecardpokeren_IN.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests for jobs that drive views and dialogs, and jobs that reach other apps through intents.
 */
public class GameCodesTest extends GameCase {
    /**
     * Returns the newest intent a job sent to another app. It throws an index error if none was
     * sent.
     */
    private Intent lastIntent() {
        return host.intents.get(host.intents.size() - 1);
    }

    @Test
    public void loadingSceneCoversGameWithTipUntilHidden() throws Exception {
        // The tip is read from showProgressDialog's dictionary entry, not from ShowLoadingScene's.
        host.set("showProgressDialog", "showProgressDialog_parm", "Dealing the cards");
        host.call("ShowLoadingScene");
        assertEquals("Dealing the cards", ((TextView) host.view("loading_scene_txt")).getText().toString());

        host.call("HideLoadingScene");
        // Hiding removes the loading view from the layout; it does not merely make it invisible.
        assertNull(host.game.findViewById(R.id.loading_scene_txt));
    }

    @Test
    public void downloadFileDialogShowsTipsUntilClosed() {
        host.set("showDownloadFileDialog", "tips", "Downloading the new tables");
        host.call("showDownloadFileDialog");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Downloading the new tables", shadowOf(dialog).getMessage().toString());

        host.call("closeDownloadFileDialog");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void changeBrightnessSetsWindowAndIgnoresNonNumbers() {
        host.set("changeBrightness", "changeBrightness_parm", "0.3");
        host.call("changeBrightness");
        // Brightness is a fraction from 0 to 1. A value that does not parse leaves the previous
        // brightness in place.
        assertEquals(0.3f, host.game.getWindow().getAttributes().screenBrightness, 0.0001f);

        host.set("changeBrightness", "changeBrightness_parm", "bright");
        host.call("changeBrightness");
        assertEquals(0.3f, host.game.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void webViewLoadsGoesBackUntilItCannotAndIsDeleted() throws Exception {
        host.set("NewWebView", "NewWebView_parm",
                "{\"x\":10,\"y\":20,\"width\":200,\"height\":100,\"url\":\"file:///android_asset/html/help.html\",\"tip\":\"\"}");
        host.call("NewWebView");
        WebView web = (WebView) host.view("id_embed_webview");
        assertEquals("file:///android_asset/html/help.html", web.getUrl());
        // The web view sits inside a container padded by the requested y, which is 20 here.
        assertEquals(20, ((android.view.View) web.getParent()).getPaddingTop());

        host.set("SetWebViewUrl", "SetWebViewUrl_parm", "{\"url\":\"file:///android_asset/html/service.html\"}");
        host.call("SetWebViewUrl");
        assertEquals("file:///android_asset/html/service.html", web.getUrl());

        host.call("GoBackWebView");
        assertEquals("file:///android_asset/html/help.html", web.getUrl());
        // Going back while an earlier page exists answers nothing. Only a back with no page left
        // answers State 0.
        assertNull(host.get("GoBackWebViewUrl", "CallResult"));
        host.call("GoBackWebView");
        assertEquals("{\"State\":0}", host.result("GoBackWebViewUrl"));

        host.call("DelView");
        assertNull(host.game.findViewById(R.id.id_embed_webview));
        // DelView must destroy the web view, not only remove it from the layout.
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void pageAndLuaTalkThroughActWorkerAndRenderCall() throws Exception {
        host.set("NewWebView", "NewWebView_parm",
                "{\"x\":0,\"y\":0,\"width\":300,\"url\":\"file:///android_asset/html/help.html\",\"tip\":\"Wait\"}");
        host.call("NewWebView");
        WebView web = (WebView) host.view("id_embed_webview");

        // The parameter "it's \ done" must reach renderCall as the literal 'it\'s \\ done'. The
        // quote and the backslash are escaped so the page reads back the same text.
        host.set("callActJSRenderMethodByLua", "callActJSRenderMethodByLua_parm", "{\"param\":\"it's \\\\ done\"}");
        host.call("callActJSRenderMethodByLua");
        assertEquals("javascript:renderCall('it\\'s \\\\ done')", shadowOf(web).getLastLoadedUrl());

        // At target 22 a page reaches only methods marked @JavascriptInterface, as the host's page line does.
        host.run("page ActWorker.send [\"bought\"]");
        // The page's ActWorker.send passes its argument to Lua as param under
        // onJSActWorkerMethodBeenCalled.
        assertEquals("{\"param\":\"bought\"}", host.result("onJSActWorkerMethodBeenCalled"));
        host.call("DelView");
    }

    @Test
    public void openWebPageOpensBrowserOrSaysThereIsNone() {
        host.set("openWebPage", "openWebPage_parm", "http://127.0.0.1/news");
        host.call("openWebPage");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        assertEquals("http://127.0.0.1/news", lastIntent().getDataString());

        // With checkActivities on, an intent that no installed app resolves fails to start, and
        // the job must turn that into a toast.
        shadowOf(host.app).checkActivities(true);
        host.call("openWebPage");
        assertEquals(host.app.getString(R.string.browser_cannot_find), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsPagesShowTheirAssetWithoutLeadingSpace() throws Exception {
        // Each job opens SecrecyActivity on its own asset. The loaded url must match exactly, and
        // the asset must exist.
        String[][] jobs = { { "openSecrecy", "secrecy.html" }, { "openService", "service.html" }, { "openHelp", "help.html" } };
        for (String[] job : jobs) {
            host.call(job[0]);
            Activity page = host.started.get(host.started.size() - 1).get();
            assertTrue(page instanceof SecrecyActivity);
            WebView web = (WebView) page.findViewById(R.id.lanveria_secrecy_webview);
            assertEquals("file:///android_asset/html/" + job[1], shadowOf(web).getLastLoadedUrl());
            assertNotNull(host.app.getAssets().open("html/" + job[1]));
        }
        // Back closes the page and covers the game with the start screen for a second.
        Activity last = host.started.get(host.started.size() - 1).get();
        WebView lastWeb = (WebView) last.findViewById(R.id.lanveria_secrecy_webview);
        host.run("click lanveria_secrecy_backbtn");
        assertTrue(last.isDestroyed());
        assertTrue(shadowOf(lastWeb).wasDestroyCalled());
        // The dialog that covers the game shows right after back and is gone after 1500 ms of
        // waiting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.waitFor(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // showTermsOfService is checked through whatever window shows its view. After back, that
        // web view is destroyed and no longer shown.
        host.call("showTermsOfService");
        WebView web = (WebView) host.view("lanveria_secrecy_webview");
        assertEquals("file:///android_asset/html/service.html", shadowOf(web).getLastLoadedUrl());
        host.run("click lanveria_secrecy_backbtn");
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertFalse(web.isShown());
    }

    @Test
    public void autoDialCallsTheNumber() {
        host.set("autoDial", "autoDial_parm", "5550100");
        host.call("autoDial");
        assertEquals(Intent.ACTION_CALL, lastIntent().getAction());
        assertEquals("tel:5550100", lastIntent().getDataString());
    }

    @Test
    public void openSMSListAsksForTheMessagesList() {
        host.call("openSMSList");
        assertEquals(Intent.ACTION_MAIN, lastIntent().getAction());
        assertEquals("vnd.android-dir/mms-sms", lastIntent().getType());
    }

    @Test
    public void shareApkByBluetoothPrefersTheSystemBluetoothApp() {
        // BluetoothHelper caches the share targets it resolved in a static. Clearing it before and
        // after keeps other tests' package lists out.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "cacheInfos", null);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        ComponentName other = new ComponentName("com.example.share", "com.example.share.bluetooth.Send");
        ComponentName system = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // The system Bluetooth app is registered last, and another package with bluetooth in its
        // name first. The choice therefore cannot come from order or name alone.
        for (ComponentName c : new ComponentName[] { other, mail, system }) {
            shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }

        host.call("shareApkByBluetooth");
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "cacheInfos", null);
        assertEquals(system, lastIntent().getComponent());
        assertEquals(Intent.ACTION_SEND, lastIntent().getAction());
        // The shared stream is the app's own installed package file.
        assertEquals(Uri.fromFile(new File(host.app.getPackageResourcePath())),
                lastIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Builds a zip in a new temp folder; each entry holds "in " followed by the entry's own name.
     */
    private static File zip(String... entries) throws Exception {
        File file = GameHost.temp("game.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(("in " + entry).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void unZipFileForLuaExtractsAndAnswersResult() throws Exception {
        File zip = zip("tables/rules.txt", "cards.txt");
        String dest = zip.getParent() + "/out/";
        host.set("unZipFileForLua", "unZipFileForLua_parm",
                "{\"zipFilePath\":\"" + zip.getPath() + "\",\"destUnZipPath\":\"" + dest + "\"}");
        host.call("unZipFileForLua");
        host.waitFor(2000);
        assertTrue(host.result("unZipFileForLua").contains("\"result\":1"));
        assertEquals("in tables/rules.txt", new String(Files.readAllBytes(new File(dest, "tables/rules.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unZipFileForLuaRefusesEntriesLeavingTheFolderAndBadRequests() throws Exception {
        // For an entry starting with ../, the job must answer result 0 and write nothing outside
        // dest.
        File zip = zip("../escaped.txt");
        String dest = zip.getParent() + "/out/";
        host.set("unZipFileForLua", "unZipFileForLua_parm",
                "{\"zipFilePath\":\"" + zip.getPath() + "\",\"destUnZipPath\":\"" + dest + "\"}");
        host.call("unZipFileForLua");
        host.waitFor(2000);
        assertTrue(host.result("unZipFileForLua").contains("\"result\":0"));
        assertFalse(new File(zip.getParentFile().getParentFile(), "escaped.txt").exists());

        // Without destUnZipPath the answer is result 0 straight away, and zipFilePath is answered
        // as an empty string.
        host.set("unZipFileForLua", "unZipFileForLua_parm", "{\"zipFilePath\":\"" + zip.getPath() + "\"}");
        host.call("unZipFileForLua");
        assertTrue(host.result("unZipFileForLua").contains("\"result\":0"));
        assertTrue(host.result("unZipFileForLua").contains("\"zipFilePath\":\"\""));
    }

    @Test
    public void updateAPKOpensTheDownloadAndClosesGame() {
        host.set("updateAPK", "updateAPK_parm", host.server.baseUrl() + "/files/game.apk");
        host.call("updateAPK");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        assertEquals(host.server.baseUrl() + "/files/game.apk", lastIntent().getDataString());
        // After handing the download url to a browser, the game finishes.
        assertTrue(host.game.isFinishing());
    }

    @Test
    public void installAPKHandsTheFileToTheInstaller() {
        host.set("installAPK", "installAPK_parm", "/sdcard/game/new.apk");
        host.call("installAPK");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        // A plain path becomes a file: uri with the package archive type.
        assertEquals("file:///sdcard/game/new.apk", lastIntent().getDataString());
        assertEquals("application/vnd.android.package-archive", lastIntent().getType());
    }
}
