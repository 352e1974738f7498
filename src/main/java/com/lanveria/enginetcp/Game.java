package com.lanveria.enginetcp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.admobile.util.AdReportManager;
import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.image.CameraUploadImage;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.channelpay.ChannelPay;
import com.lanveria.ddzcamera.ClickCounter;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.ICancelUpload;
import com.lanveria.ddzcamera.ICloseCameraListener;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.entity.feedback.FeedbackActivity;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.lanveria.entity.secrecy.SecrecyHelper;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.entity.unipay.UniPayHelper;
import com.lanveria.extension.Telephone;
import com.lanveria.made.AppActivity;
import com.lanveria.push.PushService;
import com.lanveria.signin.FacebookSignIn;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ZIPUtil;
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

    /**
     * Created anew in every onCreate on the main looper. SetTimeout, ClearTimeout and
     * showBackgroundDialog need it, so they must not run before the first Game is created.
     */
    private static Handler gameHandler;
    /**
     * Pending SetTimeout runnables by id, so ClearTimeout can cancel them. An entry leaves when
     * its timer fires or is cleared.
     */
    private static final HashMap<Integer, Runnable> timers = new HashMap<Integer, Runnable>();

    private View startScreen;
    private Dialog backgroundDialog;
    private View loadingScene;
    private Dialog downloadFileDialog;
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
        // Static so other classes can read the version without the activity; each onCreate sets
        // them again.
        versionName = SystemInfo.getVersionName(this);
        versionCode = SystemInfo.getVersionCode(this);
        gameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Codes that carry no "data" hand their whole bundle on (tips, newApkPath).
                Object data = bundle.containsKey("data") ? bundle.getString("data") : bundle;
                // callLuaEvent goes along with the code; getString gives null when the bundle has
                // none.
                HandlerManager.getHandlerManager().handler(msg.what, data, bundle.getString("callLuaEvent"));
            }
        };
        HandlerManager.getHandlerManager().setContext(this);
        addListeners();

        // The start screen lies over the engine's view until code 1 removes it.
        startScreen = getLayoutInflater().inflate(R.layout.start_screen, null);
        addContentView(startScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Umeng.init(this);
        NotificationHelper.umengNotification(this, getIntent());
    }

    /** Makes func the one listener for code, also when a new Game replaces an old one. */
    private static void listen(int code, HandlerManager.EventFunc func) {
        HandlerManager.getHandlerManager().removeEventListeners(code);
        HandlerManager.getHandlerManager().addEventListener(code, func);
    }

    /**
     * Every code goes through listen, so a recreated Game leaves exactly one listener per code,
     * bound to the newest activity.
     */
    private void addListeners() {
        listen(1, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // Removed once only. Later code 1 messages find startScreen null and do nothing.
                if (startScreen != null) {
                    ((ViewGroup) startScreen.getParent()).removeView(startScreen);
                    startScreen = null;
                }
            }
        });
        listen(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // The field is cleared so that showBackgroundDialog can show a new cover later.
                if (backgroundDialog != null) {
                    backgroundDialog.dismiss();
                    backgroundDialog = null;
                }
            }
        });
        listen(HandlerManager.HANDLER_UMENG_ANALYTICS, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                Umeng.event(Game.this, (String) obj);
            }
        });
        listen(HandlerManager.HANDLER_UMENG_ERROR, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                Umeng.error(Game.this, (String) obj);
            }
        });
        listen(HandlerManager.HANDLER_INSTALL_NEW_APK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // This code carries newApkPath instead of data, so obj is the whole Bundle.
                installApk(((Bundle) obj).getString("newApkPath"));
            }
        });
        listen(HandlerManager.HANDLER_SHOW_LOADING_DIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                showLoadingScene((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_CLOSE_LOADING_DIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                if (loadingScene != null) {
                    ((ViewGroup) loadingScene.getParent()).removeView(loadingScene);
                    loadingScene = null;
                }
            }
        });
        listen(HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // Any earlier download dialog is closed first, so only one ever shows.
                closeDownloadFileDialog();
                // tips comes from the bundle, so this code too arrives without data.
                downloadFileDialog = BaseDialog.showProgress(Game.this, null, ((Bundle) obj).getString("tips"), true, false);
            }
        });
        listen(HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                closeDownloadFileDialog();
            }
        });
        listen(HandlerManager.HANDLER_CHANGE_BRIGHTNESS, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                changeBrightness((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_NEW_WEBVIEW, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // init binds the shared web view to this activity before a page is opened.
                EmbedWebView webView = EmbedWebView.getInstance();
                webView.init(Game.this);
                webView.newWebView((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_SET_WEBVIEWURL, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                EmbedWebView.getInstance().setWebViewUrl((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_GOBACK_WEBVIEW, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                EmbedWebView.getInstance().goBackWebView();
            }
        });
        listen(HandlerManager.HANDLER_DEL_WEBVIEW, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                EmbedWebView.getInstance().delView((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                EmbedWebView.getInstance().callActJSRenderMethodByLua((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_OPEN_WEBPAGE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                openWebPage((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_OPEN_SECRECY, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // These three pages open in SecrecyActivity. Terms of service on
                // HANDLER_SHOW_TERMS_OF_SERVICE go through SecrecyHelper instead.
                openSecrecyPage("secrecy.html");
            }
        });
        listen(HandlerManager.HANDLER_OPEN_SERVICE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                openSecrecyPage("service.html");
            }
        });
        listen(HandlerManager.HANDLER_OPEN_HELP, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                openSecrecyPage("help.html");
            }
        });
        listen(HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                SecrecyHelper.showSecrecy("service.html");
            }
        });
        listen(HandlerManager.HANDLER_AUTO_DIAL, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                Telephone.dial(Game.this, (String) obj);
            }
        });
        listen(HandlerManager.HANDLER_OPEN_SMS_LIST, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                SmsUtil.openSMSList(Game.this);
            }
        });
        listen(HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                BluetoothHelper.sendApkByBluetooth(Game.this);
            }
        });
        listen(HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                ZIPUtil.unZipFileForLua((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_UPDATE_APK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                new SystemInfo().updateVersion((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_INSTALL_APK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // Unlike HANDLER_INSTALL_NEW_APK, this code brings the path as data.
                installApk((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_OPEN_FEEDBACK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                startActivity(new Intent(Game.this, FeedbackActivity.class));
            }
        });
        listen(HandlerManager.HANDLER_UPDATE_FEEDBACK, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                FeedbackActivity.notifyGetFeedback((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_SEND_FEEDBACK_RESULT, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                FeedbackActivity.sendFeedbackResult((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                FeedbackActivity.closeTicketResult((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                LocalBroadcastUtil.sendFeedbackUpdateBroadcast();
            }
        });
        listen(HandlerManager.HANDLER_INIT_UNIPAY, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                UniPayHelper.initUnipay((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_SHOW_UNIPAY_SCENE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                UniPayHelper.showPayScene();
            }
        });
        listen(HandlerManager.HANDLER_LANVERIA_AD_EVENT, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                AdReportManager.getInstance(Game.this).report((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_FB_LOGIN, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // Lua gets the answer under the same key, on the Lua thread.
                answerLua("facebookLogin", FacebookSignIn.login(Game.this));
            }
        });
        listen(HandlerManager.HANDLER_FB_LOGOUT, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                answerLua("facebookLogout", FacebookSignIn.logout(Game.this));
            }
        });
        listen(HandlerManager.HANDLER_GETUI_TURN_ON, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                answerLua("getuiTurnOnPush", PushService.turnOnPush(Game.this));
            }
        });
        listen(HandlerManager.HANDLER_IAP_STARTGOOGLECHECKOUT, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                UniPayHelper.startIapGoogleCheckout((String) obj);
            }
        });
        // The channel pays (IAPPayInfo): each code names the channel whose SDK pays.
        for (final int code : new int[] { HandlerManager.HANDLER_MOBILE_PAY, HandlerManager.HANDLER_HUAJIAN_PAY,
                HandlerManager.HANDLER_WO_PAY, HandlerManager.HANDLER_TELECOM_PAY, HandlerManager.HANDLER_ALIX_PAY,
                HandlerManager.HANDLER_UNION_PAY, HandlerManager.HANDLER_QIAN_CHI_PAY, HandlerManager.HANDLER_HUA_FU_BAO_PAY,
                HandlerManager.HANDLER_MMBILLING_PAY, HandlerManager.HANDLER_SKYMOBI_PAY, HandlerManager.HANDLER_FMM_PAY,
                HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY, HandlerManager.HANDLER_WEIXIN_PAY }) {
            // code is final in each loop turn, so every listener passes its own channel code to
            // ChannelPay.
            listen(code, new HandlerManager.EventFunc() {
                public void run(Object obj) {
                    ChannelPay.pay(code, (String) obj);
                }
            });
        }
        listen(HandlerManager.HANDLER_SAVE_IMAGE, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                // Kept in a field so onActivityResult can hand the picked photo back to the same
                // SaveImage.
                saveImage = new SaveImage(Game.this, HandlerManager.kUploadImage);
                saveImage.doPickPhotoFromGallery((String) obj);
            }
        });
        listen(HandlerManager.HANDLER_SAVE_HEAD, new HandlerManager.EventFunc() {
            public void run(Object obj) {
                uploadHeadImage((String) obj);
            }
        });
    }

    /** Lua hears key with answer, on the Lua thread. */
    private static void answerLua(final String key, final String answer) {
        // Handlers and timers run on the main thread, so the Lua call is posted over to the Lua
        // thread.
        mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent(key, answer);
            }
        });
    }

    /** Covers the game with the loading scene; a non-empty tip replaces its text. */
    private void showLoadingScene(String tip) {
        // Inflated once only. Later calls just change the text of the scene already shown.
        if (loadingScene == null) {
            loadingScene = getLayoutInflater().inflate(R.layout.loading_scene, null);
            addContentView(loadingScene, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A null or empty tip keeps the text already shown.
        if (tip != null && tip.length() > 0) {
            ((TextView) loadingScene.findViewById(R.id.loading_scene_txt)).setText(tip);
        }
    }

    private void closeDownloadFileDialog() {
        if (downloadFileDialog != null) {
            downloadFileDialog.dismiss();
            downloadFileDialog = null;
        }
    }

    /** Sets the game window's brightness: 0 to 1, or below 0 for the system's own. */
    private void changeBrightness(String value) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // trim lets padded numbers through. A null or unparseable value throws and is
            // swallowed below, leaving the brightness unchanged.
            lp.screenBrightness = Float.parseFloat(value.trim());
            getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    /** Opens the url in the browser. */
    private void openWebPage(String url) {
        try {
            // When no app can open the url, a short toast tells the user instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.browser_cannot_find, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows assets/html/fileName on its own screen. */
    private void openSecrecyPage(String fileName) {
        Intent intent = new Intent(this, SecrecyActivity.class);
        intent.putExtra("fileName", fileName);
        startActivity(intent);
    }

    /**
     * The head photo: the game's own camera, which needs API 11 (Config.MIN_SDK_VERSION); below
     * that the system camera, through SaveHeadImage and onActivityResult.
     */
    private void uploadHeadImage(String data) {
        if (PhoneInfo.getSdkVersion() >= Config.MIN_SDK_VERSION) {
            // The camera flow receives Lua's data in a bundle under "data".
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            CameraSDK.getInstance().startCamera(this, new CameraUploadImage(this), new ICancelUpload() {
                public void cancelUpload() {
                    ThreadTask.end();
                }
            }, new ICloseCameraListener() {
                public void closeCamera() {
                    // Lua hears the camera's clicks when the user leaves it without a photo.
                    JsonUtil json = new JsonUtil(ClickCounter.getInstance().toTreeMap());
                    // isUploadSuccess 0 tells Lua that nothing was uploaded; the click counts ride
                    // in the same JSON.
                    json.put("isUploadSuccess", 0);
                    answerLua(HandlerManager.kUploadHeadImage, json.toString());
                }
            }, bundle);
        } else {
            saveHeadImage = new SaveHeadImage(this, HandlerManager.kUploadHeadImage);
            saveHeadImage.doPickPhotoAction(data);
        }
    }

    /** Hands the APK at path to the system installer. */
    public void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // The installer is started in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Covers the game with the start screen while it comes back from another screen. */
    public void showBackgroundDialog() {
        // Only one cover at a time. It closes itself after 1000 ms through
        // HANDLER_CLOSE_BACKGROUNDDIALOG, which also clears the field.
        if (backgroundDialog == null) {
            backgroundDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
            backgroundDialog.setContentView(R.layout.start_screen);
            backgroundDialog.show();
            gameHandler.sendEmptyMessageDelayed(HandlerManager.HANDLER_CLOSE_BACKGROUNDDIALOG, 1000);
        }
    }

    /** After ms, Lua hears "SystemTimer" with the timer's id; a later call with the same id replaces it. */
    public static void SetTimeout(final int id, int ms) {
        // Clearing first makes a repeated id replace the old timer instead of adding a second one.
        ClearTimeout(id);
        Runnable timer = new Runnable() {
            public void run() {
                // Removed before answering, so the id is free again and a late ClearTimeout finds
                // nothing.
                timers.remove(id);
                TreeMap<String, Object> map = new TreeMap<String, Object>();
                map.put("Id", id);
                // Lua receives {"Id": id}.
                answerLua("SystemTimer", new JsonUtil(map).toString());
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
        // repeat is the index in pattern to loop from, or -1 to play the pattern once.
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

    /**
     * Every result reaches UniPayHelper; the picker's (1001) and the system camera's (1003, then its
     * crop 1002) answers go on to SaveImage and SaveHeadImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UniPayHelper sees every result, cancelled ones too, before the RESULT_OK check.
        UniPayHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The picker's result needs data. The camera's result goes to doCropPhoto even when data
        // is null.
        if (requestCode == SaveImage.PHOTO_PICKED_WITH_DATA && data != null) {
            saveImage.onSaveBitmap(data);
        } else if (requestCode == SaveHeadImage.CAMERA_PICKED_WITH_DATA) {
            saveHeadImage.doCropPhoto(data);
        } else if (requestCode == SaveHeadImage.HEAD_PICKED_WITH_DATA) {
            saveHeadImage.onSaveBitmap(data);
        }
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
