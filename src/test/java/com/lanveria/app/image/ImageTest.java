package com.lanveria.app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lanveria.ddzcamera.CameraTest;
import com.lanveria.ddzcamera.R;
import com.lanveria.engine.LuaEngine;
import com.lanveria.enginetcp.Game;
import com.lanveria.enginetcp.GameHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Pictures from Lua: UploadImage (810) and UploadHeadImage (813), through the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * A new host for each test; stop() closes it so one test's server and activities never reach
     * the next.
     */
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        // Camera statics outlive a test, so they are reset here; otherwise the first tap of this
        // test could be dropped as too soon after the last test's tap.
        CameraTest.fresh();
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    private void uploadHead(String token) {
        uploadHead(token, true);
    }

    /** Lua calls UploadHeadImage; without idle only the main looper runs (no activity starts). */
    private void uploadHead(String token, boolean idle) {
        host.set("UploadHeadImage", "UploadHeadImage_parm", "{\"url\":\"" + host.server.baseUrl() + "/upload/head\","
                + "\"mid\":\"1001\",\"token\":\"" + token + "\",\"imagePath\":\"" + host.game.getImagePath() + "\","
                + "\"isFirst\":true,\"firstAward\":5000,\"isConfirm\":false,\"confirmAward\":15000,"
                + "\"camera_degree\":-1,\"crop_degree\":-1}");
        LuaEngine.callJava("UploadHeadImage");
        if (idle) {
            host.idle();
        } else {
            // Only the main looper runs, so the call is decided but no activity starts until the
            // caller idles the host.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tap(String id) throws Exception {
        // The 2000 ms pause keeps the click limit from dropping the tap as a repeat.
        host.run("pause 2000");
        host.run("click " + id);
    }

    private void takeAndUse() throws Exception {
        tap("op_takephotos");
        // Gives the shot time to finish and the crop screen time to start.
        host.waitFor(5000);
        tap("useBtn");
        host.waitFor(5000);
    }

    private void pick() {
        host.set("UploadImage", "mid", "1001");
        host.set("UploadImage", "token", "t0k3n");
        host.set("UploadImage", "Api", "head");
        host.set("UploadImage", "Url", host.server.baseUrl() + "/upload/head");
        host.call("UploadImage");
    }

    /** The stored upload the server's answer (Info) names, checked to be the 240x240 head. */
    private void assertStored(JSONObject answer, int size) throws Exception {
        // Info is a JSON string inside the answer, and the server stores the file under the mid as
        // a prefix: Name "a.png" is stored as "1001_a.png".
        assertEquals(1, answer.getInt("isUploadSuccess"));
        JSONObject info = new JSONObject(answer.getString("Info"));
        assertEquals("1001_" + answer.getString("Name"), info.getString("name"));
        File stored = host.server.file(info.getString("name"));
        // The in-app camera's crop hands back 240 pixels wide; the system camera path keeps the
        // photo's 640.
        assertEquals(size, BitmapFactory.decodeFile(stored.getPath()).getWidth());
        // A local copy is kept under the image path as well as the stored upload.
        assertTrue(new File(host.game.getImagePath(), answer.getString("Name")).isFile());
    }

    @Test
    public void uploadImageSavesThePickedPicture() throws Exception {
        // The answer is queued before the pick because the picker hands it back as soon as it
        // starts.
        host.answer(Activity.RESULT_OK, GameHost.photo());
        pick();
        JSONObject answer = new JSONObject(host.result("UploadImage"));
        assertEquals(host.server.baseUrl() + "/upload/head", answer.getString("Url"));
        File saved = new File(host.game.getImagePath(), answer.getString("Name"));
        // A picked picture is saved at its full 640 width, not cut to the 240 head.
        assertEquals(640, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // Once more, with a pick that hands back no picture: that save failed.
        host.answer(Activity.RESULT_OK, notAPicture());
        pick();
        // A failed save sends Lua no answer at all.
        assertNull(host.result("UploadImage"));
    }

    @Test
    public void uploadHeadImageFromTheCamera() throws Exception {
        uploadHead("t0k3n");
        takeAndUse();
        JSONObject answer = new JSONObject(host.result("UploadHeadImage"));
        assertEquals(1, answer.getInt("PhotoClickBtnID"));
        assertEquals(1, answer.getInt("PhotoConfirmBtnID"));
        assertStored(answer, 240);
        // The camera screens have closed and the game is on top again.
        assertTrue(host.top() instanceof Game);
    }

    @Test
    public void uploadHeadImageThroughTheSystemCamera() throws Exception {
        // Two answers are queued in order: the first for the system camera, the second for its
        // crop.
        host.answer(Activity.RESULT_OK, GameHost.photo());
        host.answer(Activity.RESULT_OK, GameHost.photo());
        systemCamera();
        host.waitFor(5000);
        assertStored(new JSONObject(host.result("UploadHeadImage")), 640);

        // Once more, with a crop that hands back no picture: that save failed.
        host.answer(Activity.RESULT_OK, GameHost.photo());
        // The camera gives a photo but the crop does not, so this time the failure comes from the
        // crop step.
        host.answer(Activity.RESULT_OK, notAPicture());
        systemCamera();
        host.waitFor(5000);
        assertNull(host.result("UploadHeadImage"));
    }

    /** Lua calls UploadHeadImage on a device below API 11, which takes the system camera; the rest runs on this one. */
    private void systemCamera() {
        // Level 10 takes the below-API-11 branch; the finally puts 35 back even if the call
        // throws, so later tests never run at level 10.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            uploadHead("t0k3n", false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Activities start only now, after the level is restored.
        host.idle();
    }

    /** A file that a picker or a crop may hand back but that holds no picture. */
    private static File notAPicture() throws Exception {
        // Text bytes, so decoding it as a picture fails.
        File file = GameHost.temp("note.txt");
        Files.write(file.toPath(), "no picture".getBytes("UTF-8"));
        return file;
    }

    @Test
    public void headImageIsKeptInsideWhenTheSdCardGoesBeforeTheUpload() throws Exception {
        uploadHead("t0k3n");
        tap("op_takephotos");
        host.waitFor(5000);
        // The card goes between the shot and the use, so the photo falls back to the app's files
        // directory, unprefixed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap("useBtn");
        host.waitFor(5000);
        JSONObject answer = new JSONObject(host.result("UploadHeadImage"));
        assertEquals("lanveria_camera_temp.png", answer.getString("Name"));
        assertEquals(1, answer.getInt("isUploadSuccess"));
        File stored = host.server.file(new JSONObject(answer.getString("Info")).getString("name"));
        assertEquals(240, BitmapFactory.decodeFile(stored.getPath()).getWidth());
        assertTrue(new File(host.game.getFilesDir(), "lanveria_camera_temp.png").isFile());
    }

    @Test
    public void refusedUploadKeepsTheCameraAndLuaHearsWhenTheUserLeaves() throws Exception {
        // An empty token makes the server refuse the upload.
        uploadHead("");
        takeAndUse();
        // A refused upload does not answer Lua; the answer waits until the user leaves.
        assertNull(host.get("UploadHeadImage", "CallResult"));
        assertEquals("网络不给力，上传不成功，请重试",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips)).getText().toString());
        // Nothing reached the server's folder under the mid prefix.
        assertEquals(0, host.server.folder.list((dir, name) -> name.startsWith("1001_")).length);

        host.run("back");
        tap("op_cancel");
        // The answer sent on leaving records the close tap and isUploadSuccess 0.
        assertEquals("{\"PhotoClickBtnID\":1,\"PhotoCloseBtnID\":1,\"PhotoConfirmBtnID\":1,\"isUploadSuccess\":0}",
                host.result("UploadHeadImage"));
        int answers = 0;
        for (String call : LuaEngine.calls) {
            answers += call.startsWith("event_call UploadHeadImage ") ? 1 : 0;
        }
        // Exactly one answer: the refusal sent none of its own.
        assertEquals(1, answers);
    }

    @Test
    public void uploadImageNeedsTheSdCardAndAPicture() throws Exception {
        host.answer(Activity.RESULT_CANCELED, null);
        pick();
        assertNull(host.get("UploadImage", "CallResult"));
        // A cancelled pick saves nothing.
        assertEquals(0, new File(host.game.getImagePath()).list().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.answer(Activity.RESULT_OK, GameHost.photo());
        pick();
        // With no card, the picked photo is refused with a toast and Lua hears nothing.
        assertEquals(host.game.getString(com.telrinor.threecardpokeren_IN.R.string.sdIsExternalStorageWriteable),
                ShadowToast.getTextOfLatestToast());
        assertNull(host.get("UploadImage", "CallResult"));
    }
}
