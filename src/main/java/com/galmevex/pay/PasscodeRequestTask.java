/*
 * Final step of DCB confirm, run on a background thread. It builds a fresh AIS Reference from the
 * request and signs the number, tsId, code, reference, transaction and device ids and smsId. It
 * sends them to the Wi-Fi charge URL, and ResponseParser.toBoolean on the body decides success. On
 * success it caches the number under ais_msisdn and sends C_SUCCESS_SENT. Every failure sends one
 * result and returns before anything is cached.
 */
package com.galmevex.pay;

import java.util.HashMap;
import java.util.Map;

class PasscodeRequestTask implements Runnable {
	private final PaymentContext request;
	private final String msisdn;
	private final String tsId;
	private final String otpPwd;

	PasscodeRequestTask(PaymentContext request, String msisdn, String tsId, String otpPwd) {
		this.request = request;
		this.msisdn = msisdn;
		this.tsId = tsId;
		this.otpPwd = otpPwd;
	}
	@Override
	public void run() {
		Client.setProgressVisible(true);
		// 将OtpPassword发送到服务器
		Reference ref = new Reference(Client.OPERATOR_AIS, request.getProductId(), 2, request.getPrice(), request.getPromotionId());
		String deviceId = Client.getAccountId();
		String transactionId = request.getPhone();
		String referenceId = ref.encode();
		final int smsId = request.getType();
		String encrypt = ParamSigner.sign(msisdn, tsId, otpPwd, referenceId, transactionId, deviceId, smsId + "");
		String url = UrlConfig.getAisWifiUrl();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msisdn", msisdn);
		params.put("tsId", tsId);
		params.put("otpPwd", otpPwd);
		params.put("referenceId", referenceId);
		params.put("transactionId", transactionId);
		params.put("deviceId", deviceId);
		params.put("smsId", smsId);
		params.put("encrypt", encrypt);
		try {
			HttpResult result = HttpUtil.getWithParams(url, params);
			String body = result.getBody();
			if (!ResponseParser.toBoolean(body)) {
				Client.sendResult(request, Client.C_PARAM_WRONG, "{}", body);
				return;
			}
		} catch (PayException ex) {
			Client.sendResult(request, ex.getStatusCode(), ex.getMessage());
			return;
		} catch (Exception ex) {
			Client.sendResult(request, Client.C_JMT_CONN_ERROR, "{}", ex.getMessage());
			return;
		} finally {
			// finally runs before the lines after the try, so progress is already hidden when
			// success is reported.
			Client.setProgressVisible(false);
		}
		Prefs.putString("ais_msisdn", msisdn);
		Client.sendResult(request, Client.C_SUCCESS_SENT, "request sent");
	}
}
