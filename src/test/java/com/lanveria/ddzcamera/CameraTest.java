package com.lanveria.ddzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanveria.ddzcamera.ui.CropImageActivity;
import com.lanveria.ddzcamera.ui.LanveriaCamera;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.widget.CropImageView;
import com.lanveria.enginetcp.GameHost;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The head-photo camera, started as Game's handler starts it, with a caller that records what it hears. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private GameHost host;
    /**
     * Callbacks in the order the camera made them.
     */
    private final List<String> heard = new ArrayList<String>();
    private Bitmap uploaded;
    /** How the caller answers an upload; null: it does not answer. */
    private Boolean answer;

    /**
     * Posts the answer to the main looper instead of answering inside uploadBitmap, so it arrives
     * after the call returns, as a network answer would.
     */
    private final IUploadBitmap upload = new IUploadBitmap() {
        public void uploadBitmap(Bitmap bitmap, Bundle bundle) {
            heard.add("upload " + bitmap.getWidth() + "x" + bitmap.getHeight());
            uploaded = bitmap;
            if (answer != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Reads answer when it runs, not when it was posted.
                        CameraSDK.getInstance().uploadResult(answer);
                    }
                });
            }
        }
    };

    @Before
    public void start() throws Exception {
        host = new GameHost();
        fresh();
    }

    /**
     * The camera's process state as a new process has it: Robolectric starts each test's clock
     * anew but keeps the app's static fields.
     */
    public static void fresh() throws Exception {
        // -1 means no camera chosen yet, so the opening choice is made afresh; the front one, id
        // 1, when present.
        Config.currentCameraId = -1;
        // The click limit compares against this static time; a value left by an earlier test on a
        // restarted clock could lie ahead of now and drop every tap.
        Field last = ClickLimit.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    /**
     * first decides the first-photo prize on the camera screen; confirm set hides the confirm
     * prize on the crop screen.
     */
    private String data(boolean first, boolean confirm) {
        return "{\"imagePath\":\"" + host.game.getImagePath() + "\",\"isFirst\":" + first + ",\"firstAward\":5000,"
                + "\"isConfirm\":" + confirm + ",\"confirmAward\":15000,\"camera_degree\":-1,\"crop_degree\":-1}";
    }

    /** Opens the camera with the caller's data; null: with no bundle, as the sample screen does. */
    private void open(String data) {
        Bundle bundle = null;
        if (data != null) {
            bundle = new Bundle();
            bundle.putString("data", data);
        }
        CameraSDK.getInstance().startCamera(host.game, upload, new ICancelUpload() {
            public void cancelUpload() {
                heard.add("cancelUpload");
            }
        }, new ICloseCameraListener() {
            public void closeCamera() {
                heard.add("closeCamera");
            }
        }, bundle);
        // Lets the camera activity start.
        host.idle();
    }

    /** The user taps the view a moment after the last tap. */
    private void tap(String id) throws Exception {
        host.run("pause 2000");
        host.run("click " + id);
    }

    private CropImageActivity photo(String data) throws Exception {
        open(data);
        tap("op_takephotos");
        host.waitFor(5000);
        return (CropImageActivity) top();
    }

    /**
     * The last started activity that is not finishing; null when all are.
     */
    private Activity top() {
        Activity top = null;
        for (ActivityController<? extends Activity> c : host.started) {
            if (!c.get().isFinishing()) {
                top = c.get();
            }
        }
        return top;
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : host.started) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    private Bitmap crop() {
        return ((CropImageView) top().findViewById(R.id.img)).getCropImage();
    }

    private static boolean isSkin(int c) {
        // Each channel must lie within 19 of (240, 200, 160): (255, 200, 160) passes, (260, 200,
        // 160) does not.
        return Math.abs(Color.red(c) - 240) < 20 && Math.abs(Color.green(c) - 200) < 20 && Math.abs(Color.blue(c) - 160) < 20;
    }

    /** Whether the photo's background runs from blue to green across the crop (else down it). */
    private static boolean gradientAcross(Bitmap crop) {
        // Compares corner pixels of the 240 crop: blue must differ by more than 40 left to right
        // and by less than 10 top to bottom. A quarter turn swaps the two.
        return Math.abs(Color.blue(crop.getPixel(2, 2)) - Color.blue(crop.getPixel(237, 2))) > 40
                && Math.abs(Color.blue(crop.getPixel(2, 2)) - Color.blue(crop.getPixel(2, 237))) < 10;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips)).getText().toString();
    }

    /**
     * The last dialog still showing; null if none is.
     */
    private static Dialog dialog() {
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                shown = d;
            }
        }
        return shown;
    }

    @Test
    public void openCameraShowsTheFrontPreviewAndThePrize() {
        open(data(true, false));
        assertTrue(top() instanceof LanveriaCamera);
        // The front camera, id 1, opens first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((TextView) top().findViewById(R.id.prize_tip_text)).getText().toString().contains("5000"));
    }

    @Test
    public void takePhotoOpensTheCropScreenOnThePhoto() throws Exception {
        CropImageActivity crop = photo(data(true, false));
        assertNotNull(crop);
        // The camera screen is destroyed once the crop screen opens, and the photo is written to
        // the caller's image path.
        assertTrue(host.started.get(0).get().isDestroyed());
        assertTrue(new File(host.game.getImagePath(), "lanveria_camera_temp.png").isFile());
        // The face sits at the centre of the 240 crop.
        assertTrue(isSkin(crop().getPixel(120, 120)));
        // The confirm prize shows because isConfirm is false.
        assertTrue(((TextView) crop.findViewById(R.id.rz_prize_text)).getText().toString().contains("15000"));
    }

    @Test
    public void switchCameraOpensTheBackCamera() throws Exception {
        open(data(true, false));
        tap("op_switch_model");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The choice is kept in a static, which is why fresh() resets it.
        assertEquals(0, Config.currentCameraId);
    }

    @Test
    public void cancelClosesTheCamera() throws Exception {
        open(data(true, false));
        tap("op_cancel");
        assertEquals(Arrays.asList("closeCamera"), heard);
        assertTrue(host.started.get(0).get().isDestroyed());
        // isClicked clears on cancel, so the camera can be opened again.
        assertFalse(CameraSDK.getInstance().isClicked);
    }

    @Test
    public void rotateTurnsThePhoto() throws Exception {
        photo(data(true, false));
        assertTrue(gradientAcross(crop()));
        tap("rotate_left");
        assertFalse(gradientAcross(crop()));
        tap("rotate_right");
        assertTrue(gradientAcross(crop()));
    }

    @Test
    public void beautifyOnAndOff() throws Exception {
        photo(data(true, false));
        Bitmap beautified = crop();
        // The label toggles the beauty box; it starts checked, so the first crop is the beautified
        // one.
        tap("cb_text");
        assertFalse(((CheckBox) top().findViewById(R.id.cb_beauty)).isChecked());
        assertFalse(crop().sameAs(beautified));
        tap("cb_text");
        assertTrue(crop().sameAs(beautified));
    }

    @Test
    public void brightnessLightensThePhoto() throws Exception {
        photo(data(true, false));
        int before = crop().getPixel(120, 120);
        host.run("seek bright_progress 200");
        int after = crop().getPixel(120, 120);
        assertTrue(Color.green(after) > Color.green(before) + 50);
    }

    @Test
    public void theTurnedPhotoStaysWhenTheScreenComesBack() throws Exception {
        CropImageActivity crop = photo(data(true, false));
        tap("rotate_left");
        Bitmap turned = crop();
        // The game's uploader clears the shared photo bytes as it takes the photo.
        CameraSDK.getInstance().clear();
        controller(crop).pause().resume();
        assertTrue(crop().sameAs(turned));
    }

    @Test
    public void retakeGoesBackToTheCamera() throws Exception {
        CropImageActivity crop = photo(data(true, false));
        tap("backbtn");
        assertTrue(crop.isDestroyed());
        assertTrue(top() instanceof LanveriaCamera);
    }

    @Test
    public void usePhotoHandsTheFramedPartToTheCaller() throws Exception {
        photo(data(true, false));
        tap("useBtn");
        // The caller gets the 240x240 frame whatever the photo's size.
        assertEquals("upload 240x240", heard.get(heard.size() - 1));
        assertTrue(isSkin(uploaded.getPixel(120, 120)));
        // With no answer set, the wait dialog stays up.
        assertNotNull(dialog());
    }

    @Test
    public void uploadSuccessClosesTheCamera() throws Exception {
        answer = true;
        CropImageActivity crop = photo(data(true, false));
        tap("useBtn");
        assertEquals("上传头像成功！", toast());
        assertTrue(crop.isDestroyed());
        assertNull(dialog());
        // Success also clears isClicked so the camera can open again.
        assertFalse(CameraSDK.getInstance().isClicked);
    }

    @Test
    public void uploadFailureKeepsThePhotoForAnotherTry() throws Exception {
        answer = false;
        CropImageActivity crop = photo(data(true, false));
        tap("useBtn");
        assertEquals("网络不给力，上传不成功，请重试", toast());
        // A failed upload leaves the crop screen open for another try.
        assertFalse(crop.isFinishing());
        assertNull(dialog());
    }

    @Test
    public void cancelTheUpload() throws Exception {
        CropImageActivity crop = photo(data(true, false));
        tap("useBtn");
        host.run("back");
        // Back during the upload tells the caller to cancel, drops the dialog and keeps the photo.
        assertTrue(heard.contains("cancelUpload"));
        assertNull(dialog());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cameraNeedsTheSdCardWithRoomAndCanBeTriedAgain() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open(data(true, false));
        // No card: no activity starts at all.
        assertTrue(host.started.isEmpty());
        assertEquals("无SD卡或SD卡存储空间不够，无法使用此功能！", ShadowToast.getTextOfLatestToast());

        // Mounted but nearly full: the room inside the phone does not count.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        open(data(true, false));
        assertTrue(host.started.isEmpty());

        // With this many free blocks the card has room and the camera opens.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 65536, 65536);
        open(data(true, false));
        assertTrue(top() instanceof LanveriaCamera);
    }

    @Test
    public void cameraOpensWithoutABundle() throws Exception {
        open(null);
        assertTrue(top() instanceof LanveriaCamera);
    }

    @Test
    public void cameraOpensOnceUntilItCloses() throws Exception {
        open(data(true, false));
        open(data(true, false));
        // A second open while the camera is showing is ignored; after cancel a new one starts.
        assertEquals(1, host.started.size());
        tap("op_cancel");
        open(data(true, false));
        assertEquals(2, host.started.size());
    }

    @Test
    public void shutterTakesOnePictureAScreen() throws Exception {
        open(data(true, false));
        View shutter = host.view("op_takephotos");
        host.run("pause 2000");
        shutter.performClick();
        shutter.performClick();
        // 600 ms pass before the third tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shutter.performClick();
        host.waitFor(5000);
        assertEquals(2, host.started.size());
        // Three taps start one crop screen but count two, so a tap can count without taking a
        // picture.
        assertEquals(Integer.valueOf(2), ClickCounter.getInstance().toTreeMap().get("PhotoClickBtnID"));
    }

    @Test
    public void cameraKeyTakesNoSecondPicture() throws Exception {
        open(data(true, false));
        Activity camera = top();
        host.run("pause 2000");
        host.view("op_takephotos").performClick();
        // The camera key right after the shutter starts no second crop screen.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        host.waitFor(5000);
        assertEquals(2, host.started.size());
    }

    @Test
    public void cameraChoiceFollowsTheDevice() throws Exception {
        // No camera at all: the camera screen closes at once with a toast.
        ShadowCamera.clearCameraInfo();
        open(data(true, false));
        assertTrue(host.started.get(0).get().isDestroyed());
        assertEquals("小地主温馨提示：您的设备还没有摄像头，无法使用此功能", toast());

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        open(data(true, false));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // With one camera the switch is hidden.
        assertEquals(View.GONE, top().findViewById(R.id.op_switch_model).getVisibility());
    }

    @Test
    public void prizeTipsFollowTheCallersData() throws Exception {
        CropImageActivity crop = photo(data(false, true));
        // isFirst false hides the first-photo prize; isConfirm true hides the confirm prize and
        // its arrow.
        assertEquals(View.GONE, host.started.get(0).get().findViewById(R.id.first_takephoto_prize_layout).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.rz_prize_text).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.prize_arraw).getVisibility());
    }
}
