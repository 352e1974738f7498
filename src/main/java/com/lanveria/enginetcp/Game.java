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
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.entity.unipay.UniPayHelper;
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
        hm.removeEventListeners(HandlerManager.HANDLER_INIT_UNIPAY);
        hm.addEventListener(HandlerManager.HANDLER_INIT_UNIPAY, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                UniPayHelper.initUnipay((String) obj);
            }
        });
        hm.removeEventListeners(HandlerManager.HANDLER_SHOW_UNIPAY_SCENE);
        hm.addEventListener(HandlerManager.HANDLER_SHOW_UNIPAY_SCENE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                UniPayHelper.showPayScene();
            }
        });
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UniPayHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        UniPayHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Umeng.onWindowFocusChanged(hasFocus);
    }
}
