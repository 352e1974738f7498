/*
 * Fetches remote ad configuration and currency exchange rates over HTTP, then publishes them into
 * shared static fields of Constant and into local storage. getRateInfoFromWeb posts a unit and
 * fills Constant.rateMap from the response's data array. It also writes the rates to a text file
 * and records the update day. getHttpConfig issues a GET, overwrites Constant's event names with
 * any non-empty values received, and saves the rate address under the ad_config preference. Both
 * methods read a response map holding an integer code and a JSON result string, and do nothing
 * more unless that code is 200.
 */
package com.lanveria.admobile.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.admobile.service.CommitManager;
import com.lanveria.payment.util.BHttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BRequestUtil {
	public static final String TAG = "BRequestUtil";
	//投放广告事件
	public static final String EVENT_CUSTOM = "event_custom";
	/**
	 * These defaults are not what getHttpConfig rewrites; that method assigns the matching fields
	 * of Constant instead.
	 */
	public static final String EVENT_START = "event_start";
	public static final String EVENT_REG = "event_register";
	public static final String EVENT_LOGIN = "event_login";
	public static final String EVENT_PLAY = "event_play";
	public static final String EVENT_PAY = "event_pay";
	
	/**
	 * Returns the rate for the given unit as a string. The result is "0" when the request returns
	 * nothing, the status is not 200, or the server code is 1111; otherwise it is the server's
	 * rate field.
	 */
	public static String getRateInfoFromWeb(Context context,String url,String unit){
		HashMap<String, String> rateMap = new HashMap<String, String>();
		HashMap<String, String> paramsHashMap = new HashMap<String, String>();
		paramsHashMap.put("unit", unit);
		HashMap<String, Object> retMap = BHttpRequest.requestPost(context, url, paramsHashMap);
		String unitRate = "0";
		StringBuffer sBuffer = new StringBuffer();
		if (null != retMap) {
				int code = (Integer)retMap.get("code");
				if (code == 200 ) {
					HashMap<String, String> resultMap = BUtility.jsonToMap((String)retMap.get("result"));
					try {
						String resultCode = resultMap.get("code");
						if (resultCode.equalsIgnoreCase("1111")) {
							unitRate = "0";
						} else {
							unitRate = resultMap.get("rate");
						}
						String rates = resultMap.get("data");
						BDebug.d(TAG, rates);
						JSONArray rateArray = JSONUtil.parseArray(rates);
						// Each element of data adds one unit=rate pair. For example,
						// [{"unit":"USD","rate":"7.1"},{"unit":"EUR","rate":"7.8"}] builds
						// USD=7.1,EUR=7.8, with a trailing comma.
						for (int i = 0; i < rateArray.length(); i++) {
							JSONObject jsonObject = rateArray.getJSONObject(i);
							String key = jsonObject.getString("unit");
							String value = jsonObject.getString("rate");
							sBuffer.append(key+"="+value).append(",");
							rateMap.put(key, value);
						}
						FileUtils.write(context, "exchange_rate", sBuffer.toString());
						// The finally block still runs before this value is handed back.
						return unitRate;
					} catch (Exception e) {
						BDebug.d(TAG, "getRateInfoFromWeb error",e);
					}finally{
						// This runs both on success and after any exception inside the try, so
						// Constant.rateMap may hold only the pairs parsed before a failure. The
						// update day is saved in both cases, but not when the request returns
						// nothing or is not 200.
						Constant.rateMap = rateMap;
						CommitManager.saveValue(context, Constant.UNIT_UPDATE_TIME, BUtility.getDayTimeStamp(0));
						BDebug.d(TAG, "rate map size:"+rateMap.size());
					}
				}
		}
		// Reached when there is no response, the status is not 200, or parsing threw; in the last
		// case unitRate keeps whatever was assigned before the exception.
		return unitRate;
	}
	
	/**
	* 拉取远程配置，更新事件名称并保存汇率地址
	*/
	public static void getHttpConfig(Context context,String url) {
		HashMap<String, Object> retMap = BHttpRequest.requestGet(context, url, null);
		if (null != retMap) {
			int code = (Integer)retMap.get("code");
			if (code == 200 ) {
				HashMap<String, String> resultMap = BUtility.jsonToMap((String)retMap.get("result"));
				String rate_url = resultMap.get("get_payrate");
				String event_start = resultMap.get("event_start");
				String event_register = resultMap.get("event_register");
				String event_login = resultMap.get("event_login");
				String event_play = resultMap.get("event_play");
				String event_pay = resultMap.get("event_pay");
				String event_custom = resultMap.get("event_custom");
				// Each event name is replaced only when the response gives a non-empty value, so
				// the previous value stays otherwise.
				if (!TextUtils.isEmpty(event_custom)) {
					Constant.EVENT_CUSTOM = event_custom;
					BDebug.d(TAG, "custom config "+event_custom);
				}
				if (!TextUtils.isEmpty(event_start)) {
					Constant.EVENT_START = event_start;
					BDebug.d(TAG, "start config "+event_start);
				}
				if (!TextUtils.isEmpty(event_register)) {
					Constant.EVENT_REG = event_register;
					BDebug.d(TAG, "reg config "+event_register);
				}
				if (!TextUtils.isEmpty(event_login)) {
					Constant.EVENT_LOGIN = event_login;
					BDebug.d(TAG, "login config "+event_login);
				}
				if (!TextUtils.isEmpty(event_play)) {
					Constant.EVENT_PLAY = event_play;
					BDebug.d(TAG, "play config "+event_play);
				}
				if (!TextUtils.isEmpty(event_pay)) {
					Constant.EVENT_PAY = event_pay;
					BDebug.d(TAG, "pay config "+event_pay);
				}
				Map<String, Object> map = new HashMap<String, Object>();
				if (!TextUtils.isEmpty(rate_url)) {
					map.put("rate_url", rate_url);
					BDebug.d(TAG, "rate_url config "+rate_url);
				}
				// The preference is written even when rate_url is missing, in which case the map
				// is empty.
				new SharePreferenceUtil(context).saveSharePreference("ad_config", map);
			}
		}
	}
}
