/*
 * Fetches the remote payment channel config in the background and caches its fields through
 * BUtility.saveValue. preLoadConfigInfo cancels any running fetch and builds query parameters from
 * BConstant's basic info, SIM data, operator and the stored update flag. It then sends a GET to
 * PAY_CN_HOST plus "appv2/channels". On a 200 response whose JSON code is also 200, it stores the
 * update flag, pay list and URLs, and every fetch that is not cancelled broadcasts
 * ACTION_PRELOAD_FINISHED. resetPreloadConfig sets the stored update flag to zero.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付配置读取工具类
 */
public class BPayConfigUtil {

	private static String url;
	/**支付Api请求对象*/
	private static AsyncTask task;

	public static void preLoadConfigInfo(final Context context) {

		// Only a running task is cancelled. A cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so it neither saves results nor broadcasts.
		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}

		final HashMap<String, String> parameterMap = new HashMap<String, String>();
		HashMap<String, String> basicInfo = BConstant.getBasicInfoMap();
		if (basicInfo != null) {
			parameterMap.put(
					BConstant.PAY_SID,
					basicInfo
							.get(BConstant.PAY_SID));
			parameterMap.put(
					BConstant.PAY_APP_ID,
					basicInfo
							.get(BConstant.PAY_APP_ID));
			parameterMap.put("version", BConstant.PAY_VERSION);
			
			parameterMap.putAll((new SimUtil.SimEntity(context)).parseToParamsMap());
			parameterMap.put("operator",
					Operator.getCurrentOperator(context).idInServer
							+ "");
			parameterMap.put(BConstant.MAIN_UPDATE,
					(BUtility.getValue(context,
							BConstant.MAIN_UPDATE, Integer.class)
							+ ""));
			// PAY_CN_HOST already ends with "/", so the path is appended directly.
			url = BConstant.PAY_CN_HOST
					+ "appv2/channels";
			
			BDebug.d("preLoadConfigInfo", url + "");
			final HashMap requestMap = BUtility.conversionMap(parameterMap);
			task = new AsyncTask<Object, String, HashMap>() {
				@Override
				protected HashMap doInBackground(Object... params) {
					return BHttpRequest.requestNewGet(context, url, requestMap);
				}				

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if (!isCancelled() && result != null) {
						// A failed request leaves no code in the result.
						if (Integer.valueOf(200).equals(result.get("code"))) {
							try {
								JSONObject json = new JSONObject(result
										.get("result").toString());
								if (json.getInt("code") == 200) {
									JSONObject jsonObject = json
											.getJSONObject("result");
									// Saved first, so it survives when a later getString throws
									// JSONException on a missing key, which aborts the remaining
									// saves.
									BUtility.saveValue(context,
											BConstant.MAIN_UPDATE,
											jsonObject.optInt(BConstant.MAIN_UPDATE),
											Integer.class);

									//只有动态列表长度大于8时，才写入
									if(jsonObject.getString(BConstant.PAY_LIST) != null &&jsonObject.getString(BConstant.PAY_LIST).length() > 8)
										BUtility.saveValue(context,BConstant.PAY_LIST,
									jsonObject.getString(BConstant.PAY_LIST),
									String.class);
									
									BUtility.saveValue(context,
											BConstant.FIRST_SEND_URL_KEY,
											jsonObject
													.getString(BConstant.FIRST_SEND_URL_KEY),
											String.class);
									BUtility.saveValue(context,
											BConstant.OLD_PAYMENT_HOST_KEY,
											jsonObject
													.getString(BConstant.OLD_PAYMENT_HOST_KEY),
											String.class);
									BUtility.saveValue(context,
											BConstant.LIANTONGWO_URL_KEY,
											jsonObject
													.getString(BConstant.LIANTONGWO_URL_KEY),
											String.class);
									 BUtility.saveValue(context,
												BConstant.PAY_MONEY,
												jsonObject
														.getString(BConstant.PAY_MONEY),
												String.class);
									BDebug.i("paymoney config initialized");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						url = null;
					}
					// Sent whatever the request's outcome, so that listeners waiting for it go on.
					context.sendBroadcast(new Intent(ByPayApi.ACTION_PRELOAD_FINISHED));
				}
			};
			task.execute(new Object());
		}
	}

	
	public static void resetPreloadConfig(Context context) {
		// The stored flag is sent as the "updated" parameter on the next preload.
		BUtility.saveValue(context, BConstant.MAIN_UPDATE, 0, Integer.class);
	}

}
