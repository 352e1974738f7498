/*
 * Routes integer request codes and string event names from the game layer to device utilities and
 * to registered listeners, and passes results back to Lua. handler runs the built-in cases itself
 * and sends any other code to handleEvent, which runs the listeners added for that code; handle
 * does the same for string events. luaCallEvent writes results into a shared dictionary in
 * AppActivity and then triggers the Lua event call, and getParam reads arguments from that same
 * dictionary. One lazily created instance holds both listener maps.
 */
package com.lanveria.app.core;

import com.lanveria.app.file.FileDownload;
import com.lanveria.app.image.DownLoadHeadImage;
import com.lanveria.app.image.DownLoadImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.enginetcp.Game;
import com.lanveria.entity.statistics.UploadDumpFile;
import com.lanveria.extension.Contacts;
import com.lanveria.made.AppActivity;
import com.lanveria.util.BatteryUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ThreadUtil;
import com.lanveria.util.ToolKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class HandlerManager {
	/**
	 * Created on the first getHandlerManager call; every later call returns the same object.
	 */
	private static HandlerManager instance = null;
	
	private Game context;
	/**
	 * Maps each integer code to its listeners in registration order; handleEvent reads it, and the
	 * Integer overloads of addEventListener and removeEventListener change it.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mEventMap = new HashMap<Integer, ArrayList<EventFunc>>();
	/**
	 * Holds the string-keyed listeners used by handle and by the String overloads.
	 */
	private HashMap<String, ArrayList<EventFunc>> mStringEventMap = new HashMap<String, ArrayList<EventFunc>>();
	
	/**
	 * Only the codes that appear as cases in handler are served directly. Every other code,
	 * including the payment, web view and feedback codes below, reaches only listeners registered
	 * for it.
	 */
	public final static int HANDMACHINE = 100;

	public final static int VERSION = 510;
	public final static int	UPDATEVERSION = 511;

	public final static int GET_NETWORK_AVAILABILITY = 512;
	public final static int GET_NETWORK_ACTIVITY = 513;
	public final static int HANDLER_SET_NETWORK = 514;
	public final static int HANDLER_SHOW_LOADING_DIALOG = 515;
	public final static int HANDLER_CLOSE_LOADING_DIALOG = 516;
	public final static int HANDLER_CLOSE_BACKGROUNDDIALOG = 517;
	public final static int SYS_DEVICE_ID = 518;
	public final static int SYS_MACHINE_ID = 519;	
	public final static int SMS_REGISTER = 520;
	public final static int SMS_GET_PW = 521;
	public final static int SYS_PHONE_INFO = 522;
	public final static int SYS_BATTERY_INFO = 523;
	public final static int SYS_MEMORY_INFO = 524;

	public final static int HANDLER_SET_WEBVIEWURL = 1204;

	public final static int HANDLER_WEIXIN_PAY = 723;
	public final static int HANDLER_MMBILLING_WEAKONLINE_PAY = 722;
	public final static int HANDLER_FMM_PAY = 721;
	public final static int HANDLER_SKYMOBI_PAY = 720;
	public final static int HANDLER_MMBILLING_PAY = 719;

	public final static int HANDLER_HUA_FU_BAO_PAY = 718;
	public final static int HANDLER_QIAN_CHI_PAY = 717;
	public final static int HANDLER_UNION_PAY = 715;
	public final static int HANDLER_ALIX_PAY = 714;
	public final static int HANDLER_TELECOM_PAY = 713;
	public final static int HANDLER_WO_PAY = 712;
	public final static int HANDLER_HUAJIAN_PAY = 711;
	public final static int HANDLER_MOBILE_PAY = 710;
	
	public final static int HANDLER_INIT_UNIPAY = 1039;
	public final static int HANDLER_SHOW_UNIPAY_SCENE = 1038;
	public final static int HANDLER_LANVERIA_AD_EVENT = 1037;
	public static final int HANDLER_GETUI_TURN_ON = 1040; // 是否支持个推
	
	public static final int HANDLER_DEVICE_SHAKE = 1112;//手机震动
	public static final int HANDLER_VIBRATE_CANCEL = 1113;//取消手机震动
	
	public final static int SETMUSIC = 610;
	public static final int SETSOUND = 611;
	public final static int HANDLER_PRELOAD_SOUND = 1010;
	public static final String kPreloadSound = "preloadSound";
	public final static int HANDLER_SHOW_START_DIALOG = 910;
	
	public final static int HANDLER_SAVE_IMAGE = 810;
	public final static int HANDLER_DOWNLOAD_IMAGE = 811;
	public final static int HANDLER_DOWNLOAD_HEAD = 812;
	public final static int HANDLER_SAVE_HEAD = 813;
	
	public static final String kImageUrl = "ImageUrl";
	public static final String kDownloadImage = "DownloadImage";
	
	public static final String kImageName = "ImageName";
	public static final String kSaveImageName = "SaveImageName";
	public static final String kDownloadHead = "DownloadHeadImage";
	public static final String kSaveHeadImageName = "SaveHeadImageName";
	public static final String kGetAppInfo = "getInstalledAppInfo";
	public static final String kGetApkInfo = "getUninstallApkInfo";
	public static final String kUploadImage = "UploadImage";
	public static final String kUploadHeadImage = "UploadHeadImage";
	
	public final static int HANDLER_IAP_STARTGOOGLECHECKOUT = 1035;
	public final static int HANDLER_OPEN_CHIP = 1036;
	
	public static final String IAPResponseRecord = "IAPResponseRecord";
	public static final String IAPResponseInfo = "IAPResponseInfo";
	public static final String kIapPayInfo = "IAPPayInfo";
	
	/**
	 * Field name in a dictionary that holds 0 for a result and 1 for a failure, as written by
	 * luaCallEvent.
	 */
	public static final String kCallResult = "CallResult";
	/**
	 * Appended to a key to form the field that holds the result string; for example, "getDeviceId"
	 * gives "getDeviceId_result".
	 */
	public static final String kResultPostfix = "_result";
	/**
	 * Appended to a key to form the field getParam reads; for example, "autoDial" gives
	 * "autoDial_parm".
	 */
	public static final String kparmPostfix = "_parm";
	
	/**
	 * Used as both dictionary name and field name for the key of the event that Lua should handle.
	 */
	public static final String kcallEvent = "LuaEventCall";	
	public static final String kshowProgressDialog = "showProgressDialog";
	public static final String kcloseProgressDialog = "closeProgressDialog";
	
	public static final String kGetBatteryLevel = "GetBatteryLevel";
	public static final String kGetMemory = "getMemory";
	public static final String kNewWebView = "NewWebView";
	public static final String kDelWebView = "DelWebView";
	public static final String kGoBackWebViewUrl = "GoBackWebViewUrl";
	public static final String kSetWebViewUrl = "SetWebViewUrl";
	public static final String kGetNetworkAvailability = "GetNetworkAvailability";
	public static final String kGetNetworkActivity = "GetNetworkActivity";
	public static final String kSetNetwork = "setNetwork";

	public static final String kUpdateAPK = "updateAPK";
	public static final String kupdateVersion = "updateVersion";
	public static final String kVersion_sync = "Version_sync";
	public static final String kversionCode = "versionCode";
	public static final String kversionName = "versionName";
	
	public static final String kSendFeedback = "sendFeedback";
	public static final String kReSendFeedback = "reSendFeedback";
	
	public static final int HANDLER_OPEN_FEEDBACK = 1200;//打开反馈中心
	public static final int HANDLER_UPDATE_FEEDBACK = 1201;//检查反馈信息
	
	public static final int HANDLER_CHANGE_BRIGHTNESS = 1202;
	public static final int HANDLER_NEW_WEBVIEW = 1203;
	
	public static final int HANDLER_GOBACK_WEBVIEW = 1205;
	public static final int HANDLER_DEL_WEBVIEW = 1206;
	public static final int HANDLER_UPDATE_APK = 1207;
	public static final int HANDLER_INSTALL_APK = 1208;
	public static final int HANDLER_CALL_ACT_JS_RENDER_METHOD = 1209;
	public static final int HANDLER_UMENG_ANALYTICS = 1211;//统计
	public static final int HANDLER_SHOW_TERMS_OF_SERVICE = 1212;//服务条款
	public static final int HANDLER_SEND_FEEDBACK_RESULT = 1213;//FEEDBACK接口给lua的回调
	public static final int HANDLER_GET_FEEDBACK_RESULT = 1214;//读取FEEDBACK的返回结果
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKET = 1215;//点击反馈中心的消息时的回调
	public static final int HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT = 1216;//读取得到FEEDBACK点击的返回结果
	public static final int HANDLER_UMENG_ERROR = 1217;//USER ERROR
	
	public static final int HANDLER_DOWNLOAD_FILE = 1218;//下载文件
	public static final int HANDLER_DOWNLOAD_XML = 1219;//XML文件
	public static final int HANDLER_DOWNLOAD_ZIP = 1220;//Zip文件
	public static final int HANDLER_SHOW_LOAD_FILE_DIALOG = 1221;//显示下载文件对话框
	public static final int HANDLER_CLOSE_LOAD_FILE_DIALOG = 1222;//关闭下载文件对话框
	
	public static final int HANDLER_UPDATE_FEEDBACK_INFO = 1223;//更新反馈信息提示
	public static final int HANDLER_UPLOAD_DUMP_FILE = 1224;//上传CRASH DUMP 文件到服务器
	public static final int HANDLER_RESEND_FEEDBACK = 1119;//重发消息
	public static final int HANDLER_SEND_FEEDBACK = 1118;//发送反馈信息
	public static final int HANDLER_OPEN_HELP = 1117;//查看帮助
	public static final int HANDLER_OPEN_SERVICE = 1116;//服务条款
	public static final int HANDLER_OPEN_SECRECY = 1115;//隐私协议
	public static final int HANDLER_APP_ACTIVITYRESULT = 1225;//被调用的APP返回的执行结果
	
    public final static int HANDLER_AUTO_DIAL = 1226;//自动拨号
    public static final String kAutoDial = "autoDial";
	
	public static final int HANDLER_GET_CONTACTS = 1227;//获取手机通讯录
	public final static int HANDLER_OPEN_WEBPAGE = 1228;//打开游戏中网页
	
	public final static int HANDLER_INSTALL_NEW_APK = 1240;//安装新APK

	/**
	 * Name of the Lua function that call_lua invokes after the result fields are written.
	 */
	public static final String kLuacallEvent = "event_call";
	
	public static final String kOpenWebPage = "openWebPage";

	public static final String kShowVibrate = "showVibrate";
	
	public static final int HANDLER_SHARE_APK_BY_BLUETOOTH = 1301;
	public static final int HANDLER_OPEN_SMS_LIST = 1300;//分享到朋友
	
	public static final int HANDLER_UNZIP_FILE_FOR_LUA = 1302;
	
	public static final int HANDLER_FB_LOGIN = 1303;
	public static final int HANDLER_FB_LOGOUT = 1304;

	public static HandlerManager getHandlerManager() {
		if (instance == null) {
			instance = new HandlerManager();
		}

		return instance;
	}

	public void setContext(Game gl) {
		context = gl;
	}

	/**
	 * parm must be a String for the download, preload, upload and contacts cases, because they
	 * cast it; callLuaEvent is used only by the file download case.
	 */
	public void handler(int what, Object parm, String callLuaEvent) 
	{
		switch (what) {
		case HandlerManager.GET_NETWORK_AVAILABILITY: 
			//获取网络是否可用
			ToolKit.GetNetworkAvailability(); 
			break;
		case HandlerManager.GET_NETWORK_ACTIVITY:
			ToolKit.GetNetworkActivity();
			break;
		case HandlerManager.HANDLER_SET_NETWORK:
			ToolKit.setNetworkMethod();
			break;
		case HandlerManager.SYS_DEVICE_ID: 
			// The device id goes back to Lua under the key "getDeviceId" through luaCallEvent,
			// which marks a failure when the id is null.
			luaCallEvent("getDeviceId", SystemInfo.onGetDeviceId(Game.mActivity, true));
			break;
		case HandlerManager.SYS_MACHINE_ID: 
			luaCallEvent("getMachineId",SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case  HandlerManager.SMS_REGISTER:
			SmsUtil.sendSms(Game.mActivity, parm);
			break;
		case  HandlerManager.SMS_GET_PW:
			// This sends the machine id, not a password, under the key "sendSmsByGetNewPW".
			luaCallEvent("sendSmsByGetNewPW", SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case  HandlerManager.SYS_PHONE_INFO:		
			luaCallEvent("getPhoneInfo", SystemInfo.LocalInfo(Game.mActivity));
			break;	
		case  HandlerManager.SYS_BATTERY_INFO:
			// The battery and memory helpers receive the key under which their result is reported.
			BatteryUtil.getBatteryLevel(kGetBatteryLevel);			
			break;	
		case HandlerManager.SYS_MEMORY_INFO:
			MemoryUtil.getMemory(kGetMemory);
			break;
		case  HANDLER_DOWNLOAD_IMAGE:
			// A new downloader is created for each request and tagged with the key used for the
			// image result.
			DownLoadImage down = new DownLoadImage(kDownloadImage);
			down.doDownLoadPic((String)parm);
			break;					
		case  HANDLER_DOWNLOAD_HEAD:
			DownLoadHeadImage downHead = new DownLoadHeadImage(kDownloadHead);
			downHead.doDownLoadPic((String)parm);			
			break;
		case HANDLER_PRELOAD_SOUND:
			ThreadUtil threadUtil = new ThreadUtil();
			threadUtil.doPreloadSound((String)parm);
			break;
		case HANDLER_DEVICE_SHAKE:
			//设置手机振动数组--第一个数代表开始振动前的等待时间(毫秒),第二个数代表振动时间(毫秒)
			long[] pattern = {0, 500};  // 停止 开启
            Game.vibrate(pattern, -1);   
			break;
		case HANDLER_DOWNLOAD_FILE:
		    FileDownload download = new FileDownload();
		    download.doDownload((String)parm, callLuaEvent);
	        break;
		case HANDLER_UPLOAD_DUMP_FILE:
		    UploadDumpFile upload = new UploadDumpFile();
		    upload.execute((String) parm);
		    break;
		case HANDLER_GET_CONTACTS:
		    Contacts contacts = new Contacts();
		    contacts.execute((String) parm);
		    break;
		default:			
			// A code with no listeners falls through here and does nothing.
			handleEvent(what, parm);
			break;
		}
	}
	
	/**
	 * Listeners run in the order they were added, each getting obj. An event with no registered
	 * list does nothing. A listener must not add or remove listeners for the same event while it
	 * runs, since the loop iterates the live ArrayList.
	 */
	public void handle(String event_string, Object obj) {
		ArrayList<EventFunc> list = mStringEventMap.get(event_string);
		if (null != list) {
			for (EventFunc fun : list) {
				fun.run(obj);
			}
		}
	}
	
	/**
	 * Same dispatch as handle, keyed by integer code; handler reaches it for every code it does
	 * not serve itself.
	 */
	public void handleEvent(int event, Object obj) {
		ArrayList<EventFunc> list =  mEventMap.get(event);
		if (null != list) {
			for (EventFunc fun : list) {
				fun.run(obj);
			}
		}
	}
	
	/**
	 * All dictionary fields are written before call_lua, so the Lua side can read them when
	 * event_call runs. For example, the key "getPhoneInfo" with a result gives CallResult 0 and
	 * "getPhoneInfo_result" set to that result; a null result gives CallResult 1 and no result
	 * field.
	 */
	public void luaCallEvent(String key,String Result)
	{
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);		
		if(Result != null) {
		    AppActivity.dict_set_int(key, kCallResult, 0);
		    AppActivity.dict_set_string(key, key+kResultPostfix, Result);
		} else {
		    AppActivity.dict_set_int(key, kCallResult, 1);
		}
		
		AppActivity.call_lua(kLuacallEvent);			
	}
	
	/**
	 * The Result argument is not used; CallResult is always set to 1 and no result field is
	 * written.
	 */
	public void luaCallEventFail(String key,String Result)
	{
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);		
		AppActivity.dict_set_int(key, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);			
	}

	public String getParam(String key)
	{	
		// The value is read from the dictionary named by key, under key plus "_parm".
		return AppActivity.dict_get_string(key, key+kparmPostfix);
	}	

	/**
	 * TreeMap gives the JSON its keys in sorted order regardless of the order of keys.
	 */
	public String getParam(String key, String[] keys)
	{
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Each name in keys is read from the dictionary named by key. For keys {"b", "a"}, the
		// JSON lists "a" before "b".
		for(int i=0; i<keys.length; i++) {
		    String value = AppActivity.dict_get_string(key, keys[i]);
		    
		    map.put(keys[i], value);
		}
		
		return new JsonUtil(map).toString();
	}

	/**
	 * The list is created on first use. Adding the same function twice makes it run twice for each
	 * dispatch.
	 */
	public void addEventListener(Integer event, EventFunc fun) {
		ArrayList<EventFunc> list = mEventMap.get(event);
		if (null == list) {
			list = new ArrayList<EventFunc>();
			mEventMap.put(event, list);
		}
		
		list.add(fun);
	}
	
	/**
	 * Only the first matching entry is removed, and an emptied list stays in the map.
	 */
	public void removeEventListener(Integer event, EventFunc fun) {
		ArrayList<EventFunc> list =  mEventMap.get(event);
		if (null != list) {
			list.remove(fun);
		}
	}
	
	/**
	 * Drops every listener for the code at once; a later add starts a new list.
	 */
	public void removeEventListeners(Integer event) {
		ArrayList<EventFunc> list =  mEventMap.get(event);
		if (null != list) {
			mEventMap.remove(event);
		}
	}

	/**
	 * Same rules as the Integer overload, applied to the string-keyed map used by handle.
	 */
	public void addEventListener(String event_string, EventFunc fun) {
		ArrayList<EventFunc> list = mStringEventMap.get(event_string);
		if (null == list) {
			list = new ArrayList<EventFunc>();
			mStringEventMap.put(event_string, list);
		}
		
		list.add(fun);
	}
	
	public void removeEventListener(String event_string, EventFunc fun) {
		ArrayList<EventFunc> list =  mStringEventMap.get(event_string);
		if (null != list) {
			list.remove(fun);
		}
	}
	
	public void removeEventListeners(String event_string) {
		ArrayList<EventFunc> list =  mStringEventMap.get(event_string);
		if (null != list) {
			mStringEventMap.remove(event_string);
		}
	}
	
	/**
	 * Callback run by handle or handleEvent with the object passed to that dispatch.
	 */
	public interface EventFunc {
		void run(Object obj);
	}
}
