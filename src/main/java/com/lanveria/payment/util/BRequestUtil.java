/*
 * Sends GET requests through BHttpRequest off the UI thread. The first overload sends the same
 * request up to three times and reads the reply only to stop early. The second converts the
 * parameters with BUtility.conversionMap and runs one request in an AsyncTask. It can show the
 * progress dialog around that request and passes the raw result string to an IResult callback on
 * the main thread.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanveria.payment.interfaces.IResult;

import java.util.HashMap;

public class BRequestUtil {

	/**
	 * @param context
	 * @param url
	 * @param parameterMap
	 */
	public static void exec(final Context context, final String url,
			final HashMap parameterMap) {
		// Up to three GET attempts on a background thread, stopping early once the reply JSON has
		// ret equal to 1. Each call's thread keeps its own flag and count.
		new Thread() {
			private boolean flag = true;
			private int count = 0;

			@Override
			public void run() {
				while (flag) {
					count++;
					// count is 1, 2 and 3 for the three attempts; on the fourth pass it exceeds 3
					// and the loop ends.
					if (count > 3) {
						flag = false;
						count = 0;
						break;
					}
					HashMap<String, Object> resultMap = BHttpRequest
							.requestYiDongGet(context, url, parameterMap);
					// A failed request leaves no code in the result.
					if (resultMap != null
							&& Integer.valueOf(200).equals(resultMap.get("code"))) {
						try {
							String reStr = ((String) resultMap.get("result"));
							BDebug.d("BRequestUtil", reStr);
							HashMap redata = BUtility.jsonToMap(reStr);
							// A missing or empty ret counts as "0", so another attempt follows; a
							// ret that is not a numeric string throws, is caught, and also leads
							// to another attempt.
							String ret = (String) redata.get("ret");
							if (TextUtils.isEmpty(ret)) {
								ret = "0";
							}
							if (Integer.parseInt(ret) == 1) {
								flag = false;
								count = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * @param context
	 * @param url
	 * @param parameterMap
	 */
	public static void exec(final Context context, final String url,
			final HashMap parameterMap, final IResult callback,
			final boolean isShowProgress) {
		// With a null parameter map no request is sent and the callback is never called.
		if (parameterMap != null) {
			BDebug.d("BRequestUtil", String.valueOf(url));
			final HashMap requestMap = BUtility.conversionMap(parameterMap);
			AsyncTask<Object, String, HashMap> task = new AsyncTask<Object, String, HashMap>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The dialog is shown in onPreExecute and closed in onPostExecute, both on the
					// main thread; closeDialog casts context to Activity.
					if (isShowProgress) {
						BProgressDialogUtil
								.showDialog(context,
										BConstant.getLoadingAlert(context,
												"loadalert"));
					}
				}

				@Override
				protected HashMap doInBackground(Object... arg0) {
					return BHttpRequest.requestNewGet(context, url, requestMap);
				}

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if (isShowProgress) {
						BProgressDialogUtil.closeDialog(context);
					}
					// The callback fires only for a non-null result string; cancellation, a null
					// result and a missing string end silently.
					if (!this.isCancelled() && result != null) {
						try {
							String reStr = ((String) result.get("result"));
							BDebug.d("BRequestUtil", reStr);
							if (reStr != null && callback != null) {
								callback.onResult(reStr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			task.execute(new Object());
		}
	}
}
