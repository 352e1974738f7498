/*
 * Collects device, build, SIM, network and app-version details and either returns them as JSON
 * strings or writes them into named dictionaries through AppActivity.dict_set_string and
 * dict_set_int for the Lua side. The JSON methods put values into a TreeMap, which keeps entries
 * sorted by key, and serialize it with JsonUtil. The "ForLua" methods each store their result
 * under fixed keys of TerminalInfoTable, using the plain getters further down. The internal update
 * directory path is computed once and kept in a static field.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class SystemInfo {

	public static String LOG_TAG = "SystemInfo";
	public static int versionCode = 0;
	public static String versionName = "";

	/**
	 * Copies Game's version values into the Version_sync dictionary; concatenating with "" turns
	 * the int versionCode into a string.
	 */
	public void setVersion() {
		AppActivity.dict_set_string("Version_sync", "versionCode", Game.versionCode
				+ "");
		AppActivity.dict_set_string("Version_sync", "versionName", Game.versionName);
	}

	/**
	 * Opens the URL with ACTION_VIEW and then finishes the current activity, so the app's screen
	 * closes once the handler has been started; NEW_TASK lets the target run in its own task.
	 */
	public void updateVersion(String url) {
		Intent in = new Intent(Intent.ACTION_VIEW);

		in.setData(Uri.parse(url));
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(in);
		AppActivity.mActivity.finish();
	}

	/**
	 * 获取ID
	 */

	public static String onGetDeviceId(Activity act) {
		// Stays "" only when the telephony service is missing; getDeviceId itself may return null,
		// which is why LocalInfo null-checks the result.
		String Id = "";
		TelephonyManager telephonyManager = (TelephonyManager) act
				.getApplication().getSystemService(
						android.content.Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			Id = telephonyManager.getDeviceId();
		}
		return Id;
	}

	/**
	 * The isJson flag is never read; it only selects this overload, which puts the ID under the
	 * key deviceId and serializes the map.
	 */
	public static String onGetDeviceId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("deviceId", onGetDeviceId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * Reads the MAC from Game.mActivity's application, not from act, and returns "" only when the
	 * Wi-Fi service or connection info is missing, so a null MAC passes through.
	 */
	public static String onGetMachineId(Activity act) {
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) Game.mActivity.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		}
		return macAddress;
	}

	public static String onGetMachineId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("machineId", onGetMachineId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * 返回系统信息
	 */

	public static String LocalInfo(Activity act) {

		String model = android.os.Build.MODEL;
		// Each getter below is called twice, once for the null check and once for the value, so a
		// null becomes "" in the JSON.
		TreeMap<String, Object> sysmap = new TreeMap<String, Object>();
		sysmap.put("OsVersion", model == null ? "" : model);
		sysmap.put("phoneModel", model == null ? "" : model);
		sysmap.put("version", getVersionName(act) == null ? ""
				: getVersionName(act));
		sysmap.put("deviceId",
				onGetDeviceId(act) == null ? "" : onGetDeviceId(act));
		sysmap.put("machineId",
				onGetMachineId(act) == null ? "" : onGetMachineId(act));
		sysmap.put("androidid", getAndroidId(act) == null ? ""
				: getAndroidId(act));
		// phoneNum is always sent as an empty string.
		sysmap.put("phoneNum", "");
		sysmap.put("phoneCardType", SimUtil.getSimType());
		sysmap.put("imsi", SimUtil.getImsi());
		sysmap.put("imei", SimUtil.getImei());
		sysmap.put("iccid", SimUtil.getIccid());
		sysmap.put("networkType", NetworkUtil.getNetworkType(act));
		// Both version entries are prefixed with "Android ", so a RELEASE of "10" becomes "Android
		// 10".
		sysmap.put("releaseVersion", "Android "
				+ android.os.Build.VERSION.RELEASE);
		sysmap.put("sdkVersion", "Android " + android.os.Build.VERSION.SDK);
		JsonUtil jsonUtil = new JsonUtil(sysmap);
		return jsonUtil.toString();
	}

	/**
	 * Returns "" if the app's own package is not found, though packInfo.versionName itself may be
	 * null.
	 */
	public static String getVersionName(Activity act) {
		PackageManager packageManager = act.getPackageManager();
		PackageInfo packInfo;
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Returns -1 when the package lookup fails, so callers can tell the failure from a real code.
	 */
	public static int getVersionCode(Activity act) {
		PackageManager packageManager = act.getPackageManager();
		PackageInfo packInfo;
		int versionCode = -1;
		try {
			packInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getAndroidId(Context context) {

		return android.provider.Settings.Secure.getString(context
				.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

	}

	/***************************** Lua Interface **********************************/

	private static final String DICT_NAME = "TerminalInfoTable";

	/**
	 * Keys under which the Lua-facing methods store values in TerminalInfoTable; each method
	 * writes only its own key.
	 */
	private static final String DICT_KEY_MAC = "mac";

	private static final String DICT_KEY_PHONE_MODEL = "phone_model";

	private static final String DICT_KEY_NETWORK_TYPE = "network_type";

	private static final String DICT_KEY_SDCARD_STATE = "sdcard_state";

	private static final String DICT_KEY_DEVICE_ID = "device_id";

	private static final String DICT_KEY_SDK_VERSION = "sdk_version";

	private static final String DICT_KEY_APP_VERSION_NAME = "app_version_name";

	private static final String DICT_KEY_APP_VERSION_CODE = "app_version_code";

	private static final String DICT_KEY_MANUFACTURER = "manufacturer";

	private static final String DICT_KEY_BUILD_ID = "build_id";

	private static final String DICT_KEY_BUILD_BRAND = "build_brand";

	private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";

	private static final String DICT_KEY_BLUETOOTH_APP = "bluetooth_app";

	/**
	 * 获取手机设备信息
	 */
	public static void initLocalInfoForLua(Activity activity) {
		// Writes eight string entries: model, device ID, SDK, app version name and code,
		// manufacturer, build ID and brand.
		String phoneModel = android.os.Build.MODEL;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PHONE_MODEL, phoneModel);

		String deviceId = onGetDeviceId(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DEVICE_ID, deviceId);

		String sdkVersion = android.os.Build.VERSION.SDK;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_SDK_VERSION, sdkVersion);

		String appVersionName = getVersionName(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_NAME,
				appVersionName);

		// A failed package lookup is stored as the string "-1".
		String appVersionCode = getVersionCode(activity) + "";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_CODE,
				appVersionCode);

		String manufacturer = android.os.Build.MANUFACTURER;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MANUFACTURER, manufacturer);

		String buildId = android.os.Build.ID;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_ID, buildId);

		String buildBrand = android.os.Build.BRAND;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_BRAND, buildBrand);
	}

	/**
	 * 获取mac地址
	 * 
	 */
	public static void getLocalMacAddressForLua(Activity activity) {
		// getLocalMacAddress returns "" rather than null, so the dictionary always receives a
		// string.
		String macAddress = getLocalMacAddress(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MAC, macAddress);
	}

	/**
	 * 获取网络类型
	 * 
	 */

	public static void getNetWorkTypeForLua(Activity activity) {
		// Concatenating with "" turns whatever getNetworkType returns into a string.
		String netWorkType = NetworkUtil.getNetworkType(activity) + "";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_NETWORK_TYPE, netWorkType);
	}

	/**
	 * 获取SD卡状态
	 * 
	 */

	public static void getSDCardStateForLua() {
		// Codes stored for Lua: 1 mounted read-write, 2 mounted read-only, 0 any other state.
		int state = 0;
		String environmentStorageState = getExternalStorageState();
		if (environmentStorageState.equals(Environment.MEDIA_MOUNTED)) {
			state = 1;
		} else if (environmentStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			state = 2;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, state);
	}

	/**
	 * Empty until the first getInternalUpdatePath call fills it.
	 */
	private static String internalUpdatePath = null;

	/**
	 * 获取内存更新path
	 * 
	 */
	public static void getInternalUpdatePathForLua(Context context) {
		String path = getInternalUpdatePath(context);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, path);
	}

	/**
	 * 判断系统是否存在处理发送apk的activity
	 */
	public static void isAndroidBluetoothAppExistForLua(Context context) {
		// Stores 1 if a send target was found, else 0; the first call also fills BluetoothHelper's
		// cache.
		int exist = 0;
		if (BluetoothHelper.isAndroidBluetoothAppExist(context)) {
			exist = 1;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_BLUETOOTH_APP, exist);
	}

	/*************************** Lua Interface End ********************************/

	/**************************** Method to Ruturn ********************************/

	public static String getLocalMacAddress(Activity activity) {
		// Unlike onGetMachineId, uses the given activity's own Wi-Fi service and also maps a null
		// MAC to "".
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macAddress = info.getMacAddress();
				if (macAddress != null) {
					return macAddress;
				}
			}
		}
		return "";
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static String getInternalUpdatePath(Context context) {
		// Computed only while the cached path is empty; later calls return the stored value
		// without touching the file system.
		if (TextUtils.isEmpty(internalUpdatePath)) {
			File file = context.getDir("apkUpdate", Context.MODE_PRIVATE);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Mode 755 gives the owner full access and others read and execute on the directory.
			chmod("755", file.getAbsolutePath());
			internalUpdatePath = file.getAbsolutePath();
			// Ensures a trailing separator so callers can append file names, e.g. "/x/apkUpdate"
			// becomes "/x/apkUpdate/".
			if (!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}
		}
		return internalUpdatePath;
	}

	public static void chmod(String mode, String path) {
		// Builds a command such as "chmod 755 /x/apkUpdate"; the started process is not waited on
		// and any exception is ignored, so a failure goes unnoticed.
		String p = "chmod " + mode + " " + path;
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(p);
		} catch (Exception e) {

		}
	}

	/**************************** Method to Ruturn End ********************************/
}
