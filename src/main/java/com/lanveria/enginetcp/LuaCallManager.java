/*
 * Dispatches named requests from Lua to Java: startLuaCall reads a method name from the shared
 * LuaCallEvent dict, and invokeMethod matches it against a fixed set of strings. Most handlers
 * then either read their parameters with HandlerManager.getParam and post them in a Bundle to the
 * game handler under a HandlerManager message code, or call HandlerManager.handler or a static
 * helper directly. Data travels both ways through the Game dict store: the caller stores
 * parameters before the call, and some handlers (substringToLua, getNetworkType, the payment
 * routes) write results or copies back for Lua to read. One shared instance is reached through
 * getInstance and keeps no per-call state.
 */
package com.lanveria.enginetcp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * lua调用java接口管理类
 */
public class LuaCallManager {
    /**
     * Used as both the dict name and the key in startLuaCall, so the pending method name is stored
     * under LuaCallEvent/LuaCallEvent.
     */
    public static final String kluaCallEvent = "LuaCallEvent";
    public static final String TAG_LOG = "LuaCallManager";

    /**
     * Lazily created shared instance; it holds no other fields, so every call path works only
     * through the static Game and HandlerManager state.
     */
    private static LuaCallManager luaCallManager = null;
    
    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static LuaCallManager getInstance() {
        if (luaCallManager == null) {
            luaCallManager = new LuaCallManager();
        }
        return luaCallManager;
    }

    public LuaCallManager() {

    }

    /**
     * Entry point for a Lua request: the method name must already be in the dict before this is
     * called, because nothing is passed in as an argument.
     */
    public void startLuaCall() {
        final String method = Game.dict_get_string(kluaCallEvent, kluaCallEvent);
        // A null or empty name means there is no pending request, so the method returns without
        // dispatching anything.
        if (method != null && !method.equals("")) {
        }
        else {
            return;
        }

        // The string returned by invokeMethod is dropped here; any result reaches Lua only through
        // the dict writes or events made by the chosen handler.
        invokeMethod(method);
    }

    /**
     * Matches the name by exact, case-sensitive equality against each branch in turn; an unknown
     * name falls through every branch and does nothing. A null name would throw on the first
     * equals, which startLuaCall prevents by filtering it out. The return value is always the
     * empty string, whichever branch ran.
     */
    public String invokeMethod(String methodStr) {
        if (methodStr.equals("CloseStartScreen")) {
            CloseStartScreen();
        }
        else if (methodStr.equals("StartSystemTimer")) {
            StartSystemTimer();
        }
        else if (methodStr.equals("StopSystemTimer")) {
            StopSystemTimer();
        }
        else if (methodStr.equals("getMachineId")) {
            getMachineId();
        }
        else if (methodStr.equals("sendSmsByRegister")) {
            sendSmsByRegister();
        }
        else if (methodStr.equals("sendSmsByGetNewPW")) {
            sendSmsByGetNewPW();
        }
        else if (methodStr.equals("getPhoneInfo")) {
            getPhoneInfo();
        }
        else if (methodStr.equals("DownloadImage")) {
            DownloadImage();
        }
        else if (methodStr.equals("DownloadHeadImage")) {
            DownloadHeadImage();
        }
        else if (methodStr.equals("UploadImage")) {
            UploadImage();
        }
        else if (methodStr.equals("UploadHeadImage")) {
            UploadHeadImage();
        }
        else if (methodStr.equals("preloadSound")) {
            preloadSound();
        }
        else if (methodStr.equals("GetNetworkAvailability")) {
            GetNetworkAvailability();
        }
        else if (methodStr.equals("GetNetworkActivity")) {
            GetNetworkActivity();
        }
        else if (methodStr.equals("ShowLoadingScene")) {
            ShowLoadingScene();
        }
        else if (methodStr.equals("HideLoadingScene")) {
            HideLoadingScene();
        }
        else if (methodStr.equals("DeviceShake")) {
            DeviceShake();
        }
        else if (methodStr.equals("downloadFile")) {
            downloadFile();
        }
        else if (methodStr.equals("showDownloadFileDialog")) {
            showDownloadFileDialog();
        }
        else if (methodStr.equals("closeDownloadFileDialog")) {
            closeDownloadFileDialog();
        }
        else if (methodStr.equals("openSecrecy")) {
            openSecrecy();
        }
        else if (methodStr.equals("openService")) {
            openService();
        }
        else if (methodStr.equals("openChip")) { // 数码部件
            openChip();
        }
        else if (methodStr.equals("sendFeedbackInfo")) { // 发送问题反馈
            sendFeedbackInfo();
        }
        else if (methodStr.equals("openHelp")) { // 帮助
            openHelp();
        }
        else if (methodStr.equals("openFeedback")) { // 进入反馈界面
            openFeedback();
        }
        else if (methodStr.equals("sendFeedbackResult")) { // 用户提交问题后，是否发送成功
            sendFeedbackResult();
        }
        else if (methodStr.equals("notifygetFeedback")) { // 通知获取网络状态
            notifygetFeedback();
        }
        else if (methodStr.equals("closeTicketResult")) { // 关闭界面、发起请求、请求返回
            closeTicketResult();
        }
        else if (methodStr.equals("changeBrightness")) { // 亮度调节
            changeBrightness();
        }
        else if (methodStr.equals("umengEvent")) { // 友盟监听
            umengEvent();
        }
        else if (methodStr.equals("umengError")) { // 友盟监听
            umengError();
        }
        else if (methodStr.equals("substringToLua")) { // 截取字符串
            substringToLua();
        }
        else if (methodStr.equals("showTermsOfService")) {
            showTermsOfService();
        }
        else if (methodStr.equals("StartMobilePay")) { // 根据手机类型而定相应的开通接口
                                                       // 首先是中国移动
            StartMobilePay();
        }
        else if (methodStr.equals("StartHuaJianPay")) { // 华建计费
            StartHuaJianPay();
        }
        else if (methodStr.equals("StartWoPay")) { // WO+计费
            StartWoPay();
        }
        else if (methodStr.equals("StartAlixPay")) { // Ali支付
            StartAlixPay();
        }
        else if (methodStr.equals("StartUnionPay")) {// 银联计费
            StartUnionPay();
        }
        else if (methodStr.equals("StartQianChiPay")) {// 钱迟计费
            StartQianChiPay();
        }
        else if (methodStr.equals("StartHuaFuBaoPay")) {// 华付宝计费
            StartHuaFuBaoPay();
        }
        else if (methodStr.equals("StartZhiYiPay")) {// 智易互联支付
            StartZhiYiPay();
        }
        else if (methodStr.equals("StartMMbillingPay")) {// Mmbilling网游计费
            StartMMbillingPay();
        }
        else if (methodStr.equals("StartMMbillingWeakOnlinePay")) {// Mmbilling弱联网支付
            StartMMbillingWeakOnlinePay();
        }
        else if (methodStr.equals("StartFMMPay")) {// 渠道计费
            StartFMMPay();
        }
        else if (methodStr.equals("StartWeiXinPay")) {// 微信计费
            StartWeiXinPay();
        }
        else if (methodStr.equals("GetBatteryLevel")) {
            GetBatteryLevel();
        }
        else if (methodStr.equals("getMemory")) {
            getMemory();
        }
        else if (methodStr.equals("uploadDumpFile")) {
            uploadDumpFile();
        }
        else if (methodStr.equals("getNetworkType")) {
            getNetworkType();
        }
        else if (methodStr.equals("autoDial")) {
            autoDial();
        }
        else if (methodStr.equals("StartTelecomPay")) { // 根据手机类型而定相应的开通接口
            // 首先是中国天翼
            StartTelecomPay();
        }
        else if (methodStr.equals("NewWebView")) {
            NewWebView();
        }
        else if (methodStr.equals("SetWebViewUrl")) {
            SetWebViewUrl();
        }
        else if (methodStr.equals("GoBackWebView")) {
            GoBackWebView();
        }
        else if (methodStr.equals("DelView")) {
            DelView();
        }
        else if (methodStr.equals("callActJSRenderMethodByLua")) {
            callActJSRenderMethodByLua();
        }
        else if (methodStr.equals("getContacts")) {
            getContacts();
        }
        else if (methodStr.equals("updateAPK")) {
            updateAPK();
        }
        else if (methodStr.equals("installAPK")) {
            installAPK();
        }
        else if (methodStr.equals("openWebPage")) {
            openWebPage();
        }
        else if (methodStr.equals("MergeNewApk")) {
            MergeNewApk();
        }
        else if (methodStr.equals("PatchUpdateDir")) {
            PatchUpdateDir();
        }
        else if (methodStr.equals("PatchApkInstall")) {
            PatchApkInstall();
        }
        else if (methodStr.equals("VerifyMD5")) {
            VerifyMD5();
        }
        else if (methodStr.equals("initLocalInfoForLua")) {
            initLocalInfoForLua();
        }
        else if (methodStr.equals("getLocalMacAddressForLua")) {
            getLocalMacAddressForLua();
        }
        else if (methodStr.equals("getNetWorkTypeForLua")) {
            getNetWorkTypeForLua();
        }
        else if (methodStr.equals("getTotalMemoryInfosForLua")) {
            getTotalMemoryInfosForLua();
        }
        else if (methodStr.equals("getTotalMemoryForLua")) {
            getTotalMemoryForLua();
        }
        else if (methodStr.equals("getAvailMemoryForLua")) {
            getAvailMemoryForLua();
        }
        else if (methodStr.equals("getIsLowMemoryForLua")) {
            getIsLowMemoryForLua();
        }
        else if (methodStr.equals("getMemoryThresholdForLua")) {
            getMemoryThresholdForLua();
        }
        else if (methodStr.equals("getSDCardStateForLua")) {
            getSDCardStateForLua();
        }
        else if (methodStr.equals("getInternalUpdatePathForLua")) {
            getInternalUpdatePathForLua();
        }
        else if (methodStr.equals("openSMSList")) {
            openSMSList();
        }
        else if (methodStr.equals("getCurrentGetuiClientIdForLua")) {
            getCurrentGetuiClientIdForLua();
        }
        else if (methodStr.equals("setBankruptAllowanceAlarm")) {
            setBankruptAllowanceAlarm();
        }
        else if (methodStr.equals("shareApkByBluetooth")) {
            shareApkByBluetooth();
        }
        else if (methodStr.equals("isAndroidBluetoothAppExistForLua")) {
            isAndroidBluetoothAppExistForLua();
        }
        else if (methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")) { // android同步对base64解码+gzip解压+json格式验证
            syncUnBase64UngzipCheckJsonFormatForLua();
        }
        else if (methodStr.equals("isWXAppSupportPaymentForLua")) {
            isWXAppSupportPaymentForLua();
        }
        else if (methodStr.equals("unZipFileForLua")) {
            unZipFileForLua();
        }
        else if (methodStr.equals("facebookLogin")) {
            facebookLogin();
        }
        else if (methodStr.equals("facebookLogout")) {
            facebookLogout();
        }
        else if (methodStr.equals("startIapGoogleCheckout")) {
            startIapGoogleCheckout();
        }
        else if (methodStr.equals("reportLanveriaAdEvent")) { // 广告系统数据上报(用户点击安装、激活、付费)
            reportLanveriaAdEvent();
        }
        else if (methodStr.equals("showUnipayScene")) { // 显示银联插件界面
            showUnipayScene();
        }
        else if (methodStr.equals("initUnipay")) {
            initUnipay(); // 初始化银联插件
        }
        else if (methodStr.equals("getuiTurnOnPush")) {
            getuiTurnOnPush();
        }
        // Reached after any branch or none; callers cannot tell from this value whether a handler
        // ran.
        return "";
    }

    /**
     * 创建补丁更新目录
     */
    protected void PatchUpdateDir() {
        // Delegates directly to the static helper on the calling thread, with no parameters read
        // from the dict.
        PatchUpdateDir.createDir();
    }

    /**
     * 合并APK
     */
    protected void MergeNewApk() {
        // Builds a fresh ApkMerge for each request and starts it at once; no inputs are passed
        // here, so whatever it needs must come from its own sources.
        new ApkMerge().Execute();
    }

    /**
     * 安装补丁更新包
     */
    protected void PatchApkInstall() {
        // The path of the APK to install is read from the patchUpdate dict, so the caller must
        // store newApkPath there before sending this request.
        String newApkPath = Game.dict_get_string("patchUpdate", "newApkPath");

        // The install is posted to the game handler with the path in its Bundle instead of being
        // run in this call.
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("newApkPath", newApkPath);
        msg.what = HandlerManager.HANDLER_INSTALL_NEW_APK;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    /**
     * Posts a message with code 1 and no Bundle; the receiving handler decides what closing the
     * start screen involves.
     */
    protected void CloseStartScreen() {
        final Message msg = new Message();
        msg.what = 1;
        Game.getGameHandler().sendMessage(msg);
    }

    protected void StartSystemTimer() {
        // Reads the timer id and delay from the SystemTimer dict, with 1000 and 1 as the fallback
        // values given to dict_get_int. For example, with neither key set, this starts timer 1000
        // with a delay of 1.
        final int id = Game.dict_get_int("SystemTimer", "Id", 1000);
        final int ms = Game.dict_get_int("SystemTimer", "Time", 1);
        // The id is what StopSystemTimer later uses to cancel this timer, so both must read the
        // same Id key.
        Game.SetTimeout(id, ms);
    }

    protected void StopSystemTimer() {
        // Uses the same Id key and fallback as StartSystemTimer, so with nothing stored it clears
        // timer 1000.
        final int id = Game.dict_get_int("SystemTimer", "Id", 1000);
        Game.ClearTimeout(id);
    }

    /**
     * 获取机器号
     */
    protected void getMachineId() {
        // Sends the machine-id request straight to HandlerManager with empty arguments; unlike the
        // sendMessage routes, no dict parameters are read here.
        HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MACHINE_ID, "", "");
    }

    // 短信注册
    protected void sendSmsByRegister() {
        // Registration goes through sendMessage, so its dict parameters are read and posted, while
        // the new-password request below calls HandlerManager.handler with empty arguments
        // instead.
        sendMessage("sendSmsByRegister", HandlerManager.SMS_REGISTER);
    }

    // 短信获取新密码
    protected void sendSmsByGetNewPW() {
        HandlerManager.getHandlerManager().handler(HandlerManager.SMS_GET_PW, "", "");
    }

    // 获取手机号码以及经营商
    protected void getPhoneInfo() {
        HandlerManager.getHandlerManager().handler(HandlerManager.SYS_PHONE_INFO, "", "");
    }

    // 下载图片
    protected void DownloadImage() {
        // Only these three keys are pulled for DownloadImage through the keyed getParam overload,
        // and the result is posted without a callLuaEvent entry.
        final String[] keys = {
                "Url", "Name", "Path",
        };
        sendMessage("DownloadImage", HandlerManager.HANDLER_DOWNLOAD_IMAGE, keys);
    }

    // 下载头像
    protected void DownloadHeadImage() {
        // Uses the single-key sendMessage, so the Bundle also carries callLuaEvent =
        // DownloadHeadImage for the handler that replies to Lua.
        sendMessage("DownloadHeadImage", HandlerManager.HANDLER_DOWNLOAD_HEAD);
    }

    // 上传图片
    protected void UploadImage() {
        final String[] keys = {
                "mid", "token", "Api", "Url",
        };
        // The upload sends mid and token, and the Api and Url that SaveImage reads and hands back.
        sendMessage("UploadImage", HandlerManager.HANDLER_SAVE_IMAGE, keys);
    }

    // 上传头像
    protected void UploadHeadImage() {
        sendMessage("UploadHeadImage", HandlerManager.HANDLER_SAVE_HEAD);
    }

    // 预加载音乐
    protected void preloadSound() {
        sendMessage("preloadSound", HandlerManager.HANDLER_PRELOAD_SOUND);
    }

    // 获取网络连接状态
    protected void GetNetworkAvailability() {
        HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_AVAILABILITY, "", "");
    }

    // 获取网络类型
    protected void GetNetworkActivity() {
        HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_ACTIVITY, "", "");
    }

    // 显示loading框
    protected void ShowLoadingScene() {
        // The parameter key is showProgressDialog rather than the Lua method name, so the caller
        // must store the loading-dialog data under that key; the hide route likewise uses
        // closeProgressDialog.
        sendMessage("showProgressDialog", HandlerManager.HANDLER_SHOW_LOADING_DIALOG);
    }

    // 关闭loading框
    protected void HideLoadingScene() {
        sendMessage("closeProgressDialog", HandlerManager.HANDLER_CLOSE_LOADING_DIALOG);
    }

    // 震动
    protected void DeviceShake() {
        HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_DEVICE_SHAKE, "", "");
    }

    // 下载文件
    protected void downloadFile() {
        sendMessage("downloadFile", HandlerManager.HANDLER_DOWNLOAD_FILE);
    }

    // 显示下载提示框子线程
    protected void showDownloadFileDialog() {
        // The tips text is read from the showDownloadFileDialog dict and handed over in the
        // Bundle; a missing value is passed on as whatever dict_get_string returns.
        final String tips = Game.dict_get_string("showDownloadFileDialog", "tips");

        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("tips", tips);
        msg.what = HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);

    }

    // 关闭下载提示框子线程
    protected void closeDownloadFileDialog() {
        // Closing the dialog needs no data, so only the message code is posted.
        final Message msg = new Message();
        msg.what = HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG;
        Game.getGameHandler().sendMessage(msg);

    }

    // 保密条款
    protected void openSecrecy() {
        sendMessage("openSecrecy", HandlerManager.HANDLER_OPEN_SECRECY);
    }

    // 打开服务条款界面
    protected void openService() {
        sendMessage("openService", HandlerManager.HANDLER_OPEN_SERVICE);
    }

    // 数码库存
    protected void openChip() {
        sendMessage("openChip", HandlerManager.HANDLER_OPEN_CHIP);
    }

    // 发送问题反馈
    protected void sendFeedbackInfo() {
        sendMessage("sendFeedbackInfo", HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO);
    }

    // 帮助
    protected void openHelp() {
        sendMessage("openHelp", HandlerManager.HANDLER_OPEN_HELP);
    }

    // 进入反馈界面
    protected void openFeedback() {
        sendMessage("openFeedback", HandlerManager.HANDLER_OPEN_FEEDBACK);
    }

    // 用户提交问题后，是否发送成功
    protected void sendFeedbackResult() {
        sendMessage("sendFeedbackResult", HandlerManager.HANDLER_SEND_FEEDBACK_RESULT);
    }

    // 通知获取网络状态
    protected void notifygetFeedback() {
        sendMessage("notifygetFeedback", HandlerManager.HANDLER_UPDATE_FEEDBACK);
    }

    // 关闭界面、发起请求、请求返回
    protected void closeTicketResult() {
        sendMessage("closeTicketResult", HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT);
    }

    // 亮度调节
    protected void changeBrightness() {
        sendMessage("changeBrightness", HandlerManager.HANDLER_CHANGE_BRIGHTNESS);
    }

    // 友盟监听
    protected void umengEvent() {
        sendMessage("umengEvent", HandlerManager.HANDLER_UMENG_ANALYTICS);
    }

    // 友盟记录错误
    protected void umengError() {
        sendMessage("umengError", HandlerManager.HANDLER_UMENG_ERROR);
    }

    protected void getNetworkType() {
        // Stores the result in the networkType dict under type as a string, through AppActivity
        // rather than Game; Lua reads it after this synchronous call returns.
        AppActivity.dict_set_string("networkType", "type",
                String.valueOf(NetworkUtil.getNetworkType(Game.mActivity)));
    }

    /**
     * 上传文件
     */
    protected void uploadDumpFile() {
        // The uploadDumpFile parameters are passed to HandlerManager.handler as its second
        // argument instead of being posted in a Bundle.
        String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
        HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_DUMP_FILE, param, "");
    }

    /**
     * 获得联系人
     */
    protected void getContacts() {
        // The literal getContacts is passed as the second argument, unlike the other direct
        // handler calls, which pass empty strings.
        HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_CONTACTS, "getContacts", "");
    }

    /**
     * 截取字符串并把结果返回给lua
     */
    protected void substringToLua() {
        // Expects JSON with lua_str and lua_str_len; a missing key or bad JSON throws, is caught
        // below, and leaves both result dict entries as they were.
        String json_data = HandlerManager.getHandlerManager().getParam("substringToLua");
        try {
            JSONObject json_obj = new JSONObject(json_data);
            String lua_str = json_obj.getString("lua_str");// 待截取字符串
            int lua_str_len = json_obj.getInt("lua_str_len");// 截取字符个数

            // ----返回给lua的结果
            String lua_str_result = "";
            // Despite the comment beside it, this holds a flag rather than a length: 1 when the
            // whole string fits in lua_str_len, 0 when it is cut.
            int lua_str_result_len = 0;// 是否支持截取 0--否1--是

            // For example, lua_str "hello" with lua_str_len 10 gives 1 and "hello"; with
            // lua_str_len 3 it gives 0 and "hel".
            lua_str_result_len = (lua_str_len >= lua_str.length()) ? 1 : 0;
            lua_str_result = truncateString(lua_str, lua_str_len);

            // Both results are written under the substringToLua dict so Lua can read them once
            // this call returns.
            Game.dict_set_string("substringToLua", "substringToLua_result", lua_str_result);
            Game.dict_set_int("substringToLua", "substringToLua_result_len", lua_str_result_len);

        } catch (Exception e) {
        }
    }

    /**
     * 截取字符串长度
     */
    protected static String truncateString(String s, int n) {
        // Returns the first n chars of s, counting each UTF-16 char as one, whatever its value. A
        // string of six Chinese characters cut to 2 keeps two characters, just as "abcdef" cut to
        // 2 keeps "ab".
        int index = 0;
        int strLen = s.length();
        // When n reaches or passes the length, the original string is returned with nothing
        // copied.
        if (n >= strLen)
            return s;

        StringBuffer sb = new StringBuffer();
        // Both branches below append the char at index and advance by one, so index always equals
        // i and the loop copies exactly n chars; a zero or negative n gives an empty string.
        for (int i = 0; i < n; i++) {
            if (s.charAt(index) < 255 && s.charAt(index) > 0
                    || Character.isDigit(s.charAt(index)) == true) {
                sb.append(s.charAt(index));
                index++;
            }
            else {
                sb.append(s.charAt(index));
                index++;
            }
        }
        return sb.toString();
    }

    protected void showTermsOfService() {
        sendMessage("showTermsOfService", HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE);
    }

    /**
     * Reads the parameters stored for key, then posts them in a Bundle as data, together with
     * callLuaEvent set to the same key, under the given message code. The work runs in the game
     * handler, not in this call.
     */
    protected void sendMessage(final String key, final int what) {
        String data = HandlerManager.getHandlerManager().getParam(key);
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        // callLuaEvent tells the receiving handler which Lua event name to answer on; the keyed
        // overload below does not set it.
        bundle.putString("callLuaEvent", key);
        bundle.putString("data", data);
        msg.what = what;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    /**
     * Like the overload above, but getParam collects only the listed keys for this request, and
     * the Bundle carries only data.
     */
    protected void sendMessage(final String key, final int what, final String[] keys) {
        // The keys array is passed to getParam unchanged, so its order and names must match what
        // the receiving handler expects.
        final String data = HandlerManager.getHandlerManager().getParam(key, keys);
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.what = what;
        msg.setData(bundle);
        Game.getGameHandler().sendMessage(msg);
    }

    // 中国移动
    protected void StartMobilePay() {
        // Every payment route shares the IAPPayInfo dict: json_data is copied to IAPPayInfo_parm,
        // and sendMessage then reads the IAPPayInfo parameters and posts them, so the copy must
        // happen before the post.
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        // Only the message code differs between the payment routes; the dict key, the copy step
        // and the Bundle layout are the same for each.
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_MOBILE_PAY);
    }

    // 华建计费
    protected void StartHuaJianPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUAJIAN_PAY);
    }

    // 联通WO+计费
    protected void StartWoPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_WO_PAY);
    }

    // 中国电信天翼计费
    protected void StartTelecomPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_TELECOM_PAY);
    }

    // 支付宝计费
    protected void StartAlixPay() {
        String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", alixdata);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_ALIX_PAY);
    }

    // 银联计费
    protected void StartUnionPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_UNION_PAY);

    }

    // 钱迟计费
    protected void StartQianChiPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_QIAN_CHI_PAY);
    }

    // 华付宝计费
    protected void StartHuaFuBaoPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUA_FU_BAO_PAY);
    }
    
    //智易计费
    protected void StartZhiYiPay() {
        String zhiyiData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", zhiyiData);
        // This route posts HANDLER_SKYMOBI_PAY, so the handler registered for that code is the one
        // that receives the ZhiYi request.
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_SKYMOBI_PAY);
    }

    protected void StartMMbillingPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_PAY);
    }

    protected void StartMMbillingWeakOnlinePay() {
        String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mmdata);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY);
    }

    protected void StartFMMPay() {
        String fmmData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", fmmData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_FMM_PAY);
    }

    protected void StartWeiXinPay() {
        String weixinData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", weixinData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_WEIXIN_PAY);
    }

    // 获取电量
    protected void GetBatteryLevel() {
        HandlerManager.getHandlerManager().handler(HandlerManager.SYS_BATTERY_INFO, "", "");
    }

    // 获取内存
    protected void getMemory() {
        HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MEMORY_INFO, "", "");
    }

    /**
     * 一键拨号
     */
    protected void autoDial() {
        sendMessage("autoDial", HandlerManager.HANDLER_AUTO_DIAL);
    }

    /**
     * 创建webview
     */
    public void NewWebView() {
        sendMessage("NewWebView", HandlerManager.HANDLER_NEW_WEBVIEW);
    }

    /**
     * 设置webview的url
     */
    public void SetWebViewUrl() {
        sendMessage("SetWebViewUrl", HandlerManager.HANDLER_SET_WEBVIEWURL);
    }

    /**
     * webview后退
     */
    public void GoBackWebView() {
        // The parameter key is GoBackWebViewUrl rather than the Lua method name, so the caller
        // must store its data under that key.
        sendMessage("GoBackWebViewUrl", HandlerManager.HANDLER_GOBACK_WEBVIEW);
    }

    /**
     * 删除webview
     */
    public void DelView() {
        // The parameter key is DelWebView, not DelView; callLuaEvent in the Bundle carries
        // DelWebView as well.
        sendMessage("DelWebView", HandlerManager.HANDLER_DEL_WEBVIEW);
    }

    /**
     * 根据返回的js渲染标识调ACT的重新渲染方法
     */
    public void callActJSRenderMethodByLua() {
        sendMessage("callActJSRenderMethodByLua", HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD);
    }

    /**
     * 通知java去下载apk
     */
    public void updateAPK() {
        sendMessage("updateAPK", HandlerManager.HANDLER_UPDATE_APK);
    }

    /**
     * 安装apk
     */
    public void installAPK() {
        sendMessage("installAPK", HandlerManager.HANDLER_INSTALL_APK);

    }

    protected void openWebPage() {
        sendMessage("openWebPage", HandlerManager.HANDLER_OPEN_WEBPAGE);
    }

    /**
     * 开始验证MD5值
     */
    protected void VerifyMD5() {
        // Starts verification through the static MD5Util helper on the calling thread; no
        // parameters are read here.
        MD5Util.startVerify();
    }

    /**
     * 初始化系统信息，只需要调用一次
     */
    public void initLocalInfoForLua() {
        // This and the other SystemInfo and MemoryUtil routes call static helpers at once with
        // Game.mActivity as the context, without posting to the game handler.
        SystemInfo.initLocalInfoForLua(Game.mActivity);
    }

    /**
     * 获取移动设备的MAC地址
     */
    public void getLocalMacAddressForLua() {
        SystemInfo.getLocalMacAddressForLua(Game.mActivity);
    }

    /**
     * 获取网络类型
     */
    public void getNetWorkTypeForLua() {
        SystemInfo.getNetWorkTypeForLua(Game.mActivity);
    }

    /**
     * 获取总内存信息
     */
    public void getTotalMemoryInfosForLua() {
        // The memory queries run synchronously on the calling thread, so each must finish before
        // invokeMethod returns.
        MemoryUtil.getTotalMemoryInfosForLua(Game.mActivity);
    }

    /**
     * 获取总内存大小
     */
    public void getTotalMemoryForLua() {
        MemoryUtil.getTotalMemoryForLua(Game.mActivity);
    }

    /**
     * 获取实时可用内存
     */
    public void getAvailMemoryForLua() {
        MemoryUtil.getAvailMemoryForLua(Game.mActivity);
    }

    /**
     * 获取是否已处于内存不足的状态
     */
    public void getIsLowMemoryForLua() {
        MemoryUtil.getIsLowMemoryForLua(Game.mActivity);
    }

    /**
     * 获取内存不足状态的临界值
     */
    public void getMemoryThresholdForLua() {
        MemoryUtil.getMemoryThresholdForLua(Game.mActivity);
    }

    /**
     * 获取SD卡状态
     */
    public void getSDCardStateForLua() {
        SystemInfo.getSDCardStateForLua();
    }

    /**
     * 获取下载目录
     */
    public void getInternalUpdatePathForLua() {
        SystemInfo.getInternalUpdatePathForLua(Game.mActivity);
    }

    public void openSMSList() {
        // No parameters are read; only the message code reaches the game handler.
        Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_OPEN_SMS_LIST);
    }

    public void getCurrentGetuiClientIdForLua() {

    }

    public void setBankruptAllowanceAlarm() {
        // Expects JSON with tips, title, content and delayMillis; any missing key or bad JSON
        // throws, is caught, and no alarm is set.
        String data = HandlerManager.getHandlerManager().getParam("setBankruptAllowanceAlarm");
        try {
            JSONObject json = new JSONObject(data);
            String tips = json.getString("tips");
            String title = json.getString("title");
            String content = json.getString("content");
            // delayMillis is read as a long, so large delays in milliseconds do not overflow an
            // int.
            long delayMillis = json.getLong("delayMillis");
            // All four values are passed on unchanged to AlarmHelper along with Game.mActivity as
            // the context.
            AlarmHelper.setBankruptAllowanceAlarm(Game.mActivity, tips, title, content,
                    delayMillis);
        } catch (Exception e) {
        }
    }

    public void shareApkByBluetooth() {
        // Like openSMSList, this posts only a message code and reads nothing from the dict.
        Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH);
    }

    /**
     * 判断是否安装了BT软件
     */
    public void isAndroidBluetoothAppExistForLua() {
        SystemInfo.isAndroidBluetoothAppExistForLua(Game.mActivity);
    }

    /**
     * 同步对base64解码+gzip解压+json格式验证<br>
     * 返回给lua的结果：flag 为1表示解码解压后是合法json，否则为0；result 为处理后的数据内容
     */
    public void syncUnBase64UngzipCheckJsonFormatForLua() {

        // The parameter is a JSON object with content, which is base64 text, plus optional
        // srcCharset and outCharset.
        String data = HandlerManager.getHandlerManager()
                .getParam("syncUnBase64UngzipCheckJsonFormatForLua");
        // The raw parameter string is the fallback result, so any failure before the JSON check
        // reports flag 0 with the input echoed back.
        String result_string = data;
        Map<String, Object> map = new HashMap<String, Object>();
        int result_flag = 0;
        try {
            JSONObject json = new JSONObject(data);
            String content = json.getString("content");
            // ISO-8859-1 maps each byte to one char, so the decoded gzip bytes survive the String
            // round trip into GZIPUtil unchanged.
            String srcCharset = json.optString("srcCharset", "ISO-8859-1");
            String outCharset = json.optString("outCharset", "utf-8");
            // Bad base64 or an unknown charset name throws here and jumps to the outer catch,
            // keeping flag 0 and the raw input as the result.
            String unBase64ed = new String(Base64.decode(content, Base64.DEFAULT), srcCharset);
            String unGziped = GZIPUtil.unzipString(unBase64ed, srcCharset, outCharset);
            try {
                // Accepts either a JSON object or a JSON array; for example, text "[1,2]" fails as
                // an object, passes as an array, and gives flag 1.
                new JSONObject(unGziped);
                result_flag = 1;
                result_string = unGziped;
            } catch (JSONException e) {
                try {
                    new JSONArray(unGziped);
                    result_flag = 1;
                    result_string = unGziped;
                } catch (JSONException e1) {
                    result_flag = 0;
                    // For text that is neither, the unzipped string is returned if it has content,
                    // otherwise the base64-decoded string; for example, an empty unzip result
                    // returns the decoded text with flag 0.
                    result_string = !TextUtils.isEmpty(unGziped) ? unGziped : unBase64ed;
                }
            }

        } catch (Exception e) {

        } finally {
            // Running in finally means Lua always gets a reply with flag and result, even when
            // parsing or decoding failed.
            map.put("flag", result_flag);
            map.put("result", result_string);
            // The reply is sent synchronously as a JSON string under this method's own event name.
            HandlerManager.getHandlerManager().luaCallEvent(
                    "syncUnBase64UngzipCheckJsonFormatForLua", new JsonUtil(map).toString());
        }
    }

    public void isWXAppSupportPaymentForLua() {

    }

    /**
     * 解压文件
     */
    public void unZipFileForLua() {
        // Unzip parameters are read from the unZipFileForLua key and posted; the unzipping runs in
        // the game handler.
        sendMessage("unZipFileForLua", HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA);
    }

    /**
     * facebook登陆
     */
    public void facebookLogin() {
        // Login and logout post different message codes with their own parameter keys, so each
        // needs its own dict entry.
        sendMessage("facebookLogin", HandlerManager.HANDLER_FB_LOGIN);
    }

    /**
     * facebook登出
     */
    public void facebookLogout() {
        sendMessage("facebookLogout", HandlerManager.HANDLER_FB_LOGOUT);
    }

    /**
     * Google内购
     */
    public void startIapGoogleCheckout() {
        // The purchase parameters are read under startIapGoogleCheckout and posted with its
        // message code; no IAPPayInfo copy is made here.
        sendMessage("startIapGoogleCheckout", HandlerManager.HANDLER_IAP_STARTGOOGLECHECKOUT);
    }

    /**
     * 广告系统数据上报(用户点击安装、激活、付费)
     */
    public void reportLanveriaAdEvent() {
        sendMessage("reportLanveriaAdEvent", HandlerManager.HANDLER_LANVERIA_AD_EVENT);
    }

    // 显示银联插件界面
    public void showUnipayScene() {
        // Showing the scene and initialising the plugin are separate requests with separate keys
        // and codes; this code itself enforces no order between them.
        sendMessage("showUnipayScene", HandlerManager.HANDLER_SHOW_UNIPAY_SCENE);
    }

    // 初始化银联插件
    public void initUnipay() {
        sendMessage("initUnipay", HandlerManager.HANDLER_INIT_UNIPAY);
    }

    // 个推push
    public void getuiTurnOnPush() {
        // Push-enable parameters are read from the getuiTurnOnPush key and posted for the game
        // handler to act on.
        sendMessage("getuiTurnOnPush", HandlerManager.HANDLER_GETUI_TURN_ON);
    }

}
