package com.lanveria.enginetcp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.image.CameraUploadImage;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.ICancelUpload;
import com.lanveria.ddzcamera.ICloseCameraListener;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.telrinor.threecardpokeren_IN.R;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The game's activity: it shows the start screen over the engine's view, answers the engine's
 * calls into Java and hands the codes that LuaCallManager posts to HandlerManager.
 */
public class Game extends AppActivity {
    public static String versionName = "";
    public static int versionCode;

    private static Handler gameHandler;
    private static final HashMap<Integer, Runnable> timers = new HashMap<Integer, Runnable>();

    private View startScreen;
    private Dialog backgroundDialog;
    private SaveImage saveImage;
    private SaveHeadImage saveHeadImage;

    public static Handler getGameHandler() {
        return gameHandler;
    }

    /** The engine calls this when Lua has put a method name under LuaCallEvent. */
    public static void onLuaCall() {
        LuaCallManager.getInstance().startLuaCall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionName = SystemInfo.getVersionName(this);
        versionCode = SystemInfo.getVersionCode(this);
        gameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Codes that carry no "data" hand their whole bundle on (tips, newApkPath).
                Object data = bundle.containsKey("data") ? bundle.getString("data") : bundle;
                HandlerManager.getHandlerManager().handler(msg.what, data, bundle.getString("callLuaEvent"));
            }
        };
        HandlerManager.getHandlerManager().setContext(this);
        addListeners();

        startScreen = getLayoutInflater().inflate(R.layout.start_screen, null);
        addContentView(startScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Umeng.init(this);
        NotificationHelper.umengNotification(this, getIntent());
    }

    private void addListeners() {
        HandlerManager hm = HandlerManager.getHandlerManager();
        hm.removeEventListeners(1);
        hm.addEventListener(1, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                if (startScreen != null) {
                    ((ViewGroup) startScreen.getParent()).removeView(startScreen);
                    startScreen = null;
                }
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG);
        hm.addEventListener(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                if (backgroundDialog != null) {
                    backgroundDialog.dismiss();
                    backgroundDialog = null;
                }
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_UMENG_ANALYTICS);
        hm.addEventListener(HandlerManager.HANDLER_UMENG_ANALYTICS, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                Umeng.event(Game.this, (String) obj);
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_UMENG_ERROR);
        hm.addEventListener(HandlerManager.HANDLER_UMENG_ERROR, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                Umeng.error(Game.this, (String) obj);
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_INSTALL_NWE_APK);
        hm.addEventListener(HandlerManager.HANDLER_INSTALL_NWE_APK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                installApk(((Bundle) obj).getString("newApkPath"));
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_SAVE_IMAGE);
        hm.addEventListener(HandlerManager.HANDLER_SAVE_IMAGE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                saveImage = new SaveImage(Game.this, HandlerManager.kUploadImage);
                saveImage.doPickPhotoFromGallery((String) obj);
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_SAVE_HEAD);
        hm.addEventListener(HandlerManager.HANDLER_SAVE_HEAD, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                uploadHeadImage((String) obj);
            }
        });
    }

    /**
     * The head photo: the game's own camera, which needs API 11 (Config.MIN_SDK_VERSION); below
     * that the system camera, through SaveHeadImage and onActivityResult.
     */
    private void uploadHeadImage(String data) {
        if (PhoneInfo.getSdkVersion() >= Config.MIN_SDK_VERSION) {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            CameraSDK.getInstance().startCamera(this, new CameraUploadImage(this), new ICancelUpload() {
                public void cancelUpload() {
                    ThreadTask.end();
                }
            }, new ICloseCameraListener() {
                public void closeCamera() {
                    // Lua hears the camera's clicks when the user leaves it without a photo.
                    final JsonUtil json = new JsonUtil(Caculator.getInstance().toTreeMap());
                    json.put("isUploadSuccess", 0);
                    runOnLuaThread(new Runnable() {
                        public void run() {
                            HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kUploadHeadImage, json.toString());
                        }
                    });
                }
            }, bundle);
        } else {
            saveHeadImage = new SaveHeadImage(this, HandlerManager.kUploadHeadImage);
            saveHeadImage.doPickPhotoAction(data);
        }
    }

    /** The picker's (1001) and the system camera's (1003, then its crop 1002) answers. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SaveImage.PHOTO_PICKED_WITH_DATA && data != null) {
            saveImage.onSaveBitmap(data);
        } else if (requestCode == SaveHeadImage.CAMERA_PICKED_WITH_DATA) {
            saveHeadImage.doCropPhoto(data);
        } else if (requestCode == SaveHeadImage.HEAD_PICKED_WITH_DATA) {
            saveHeadImage.onSaveBitmap(data);
        }
    }

    /** Hands the APK at path to the system installer. */
    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Covers the game with the start screen while it comes back from another screen. */
    public void showBackgroundDialog() {
        if (backgroundDialog == null) {
            backgroundDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
            backgroundDialog.setContentView(R.layout.start_screen);
            backgroundDialog.show();
            gameHandler.sendEmptyMessageDelayed(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, 1000);
        }
    }

    /** After ms, Lua hears "SystemTimer" with the timer's id; a later call with the same id replaces it. */
    public static void SetTimeout(final int id, int ms) {
        ClearTimeout(id);
        Runnable timer = new Runnable() {
            public void run() {
                timers.remove(id);
                mActivity.runOnLuaThread(new Runnable() {
                    public void run() {
                        TreeMap<String, Object> map = new TreeMap<String, Object>();
                        map.put("Id", id);
                        HandlerManager.getHandlerManager().luaCallEvent("SystemTimer",
                                new JsonUtil(map).toString());
                    }
                });
            }
        };
        timers.put(id, timer);
        gameHandler.postDelayed(timer, ms);
    }

    public static void ClearTimeout(int id) {
        Runnable timer = timers.remove(id);
        if (timer != null) {
            gameHandler.removeCallbacks(timer);
        }
    }

    public static void vibrate(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Umeng.onResume(this);
    }

    @Override
    protected void onPause() {
        Umeng.onPause(this);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Umeng.onWindowFocusChanged(hasFocus);
    }
}
