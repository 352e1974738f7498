/*
 * Background step between the number dialog and the OTP dialog. It shows progress and sends the
 * number, the device id and their signature to the OTP URL. It reads tsId from the parsed reply
 * and posts ShowOtpDialogTask to the activity's UI thread. On failure a result is reported instead
 * of the dialog: a PayException keeps its own code and message, and other exceptions map to
 * C_JMT_CONN_ERROR. The finally block hides progress in every case.
 */
package com.galmevex.pay;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class MsisdnRequestTask implements Runnable {
	private final AisPaymentHandler handler;
	private final String msisdn;
	private final PaymentContext request;
	private final Context context;

	MsisdnRequestTask(AisPaymentHandler handler, String msisdn, PaymentContext request, Context context) {
		this.handler = handler;
		this.msisdn = msisdn;
		this.request = request;
		this.context = context;
	}
	@Override
	public void run() {
		Client.setProgressVisible(true);
		// 向服务器发请求（需要一个线程）
		Activity activity = request.getActivity();
		String deviceId = Client.getAccountId();
		// Signed as msisdn followed by deviceId.
		String encrypt = ParamSigner.sign(msisdn, deviceId);
		String url = UrlConfig.getAisWifiOtpUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msisdn", msisdn);
		params.put("deviceId", deviceId);
		params.put("encrypt", encrypt);
		try {
			HttpResult result = HttpUtil.getWithParams(url, params);
			String body = result.getBody();
			MapResult json = ResponseParser.parseResponse(body);
			String tsId = json.getString("tsId");
			Runnable task = new ShowOtpDialogTask(handler, context, request, msisdn, tsId);
			activity.runOnUiThread(task);
		} catch (PayException ex) {
			Client.sendResult(request, ex.getStatusCode(), ex.getMessage());
		} catch (Exception ex) {
			Client.sendResult(request, Client.C_JMT_CONN_ERROR, "{}", ex.getMessage());
		} finally {
			Client.setProgressVisible(false);
		}
	}
}
