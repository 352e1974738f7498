/*
 * Charges over HTTP: fetches the subscriber number as plain text from one URL and checks its form.
 * It then sends the signed charge parameters to a second URL and reports success once they are
 * sent. Confirm goes through SmsSender.
 */
package com.galmevex.pay;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

class ApiPaymentHandler implements PaymentHandler {
	private void checkAndCharge(PaymentContext request) {
		String url = UrlConfig.getDtacUrl();
		HttpResult result = HttpUtil.get(url);
		if (result == null || result.getStatusCode() != HttpURLConnection.HTTP_OK) {
			Client.sendResult(request, Client.C_JMT_CONN_ERROR, "NOT GOOG RESPONSE FOR MSISDN");
			return;
		}
		String msisdn = result.getBody();
		// A valid number has exactly 11 characters and starts with 66, such as 66123456789;
		// anything else ends with C_PARAM_WRONG.
		if (msisdn == null || msisdn.length() != 11 || !msisdn.startsWith("66")) {
			Client.sendResult(request, Client.C_PARAM_WRONG, "NOT GOOG RESPONSE FOR MSISDN", msisdn);
			return;
		}

		// 汇报到指定地点
		url = UrlConfig.getDtacSmsUrl();
		Reference ref = request.getReference();
		String referenceId = ref.encode();
		String transactionId = request.getPhone();
		String deviceId = Client.getAccountId();
		int smsId = request.getType();
		// Signed in this order, with smsId as text; a different order gives a different hash.
		String encrypt = ParamSigner.sign(referenceId, transactionId, msisdn, deviceId, String.valueOf(smsId));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("referenceId", referenceId);
		params.put("transactionId", transactionId);
		params.put("msisdn", msisdn);
		params.put("deviceId", deviceId);
		params.put("smsId", smsId);
		params.put("encrypt", encrypt);
		// An exception from the send reports C_JMT_CONN_ERROR with its message as the detail.
		try {
			HttpUtil.getWithParams(url, params);
		} catch (Exception ex) {
			Client.sendResult(request, Client.C_JMT_CONN_ERROR, "{}", ex.getMessage());
			return;
		}
		// 不管结果如何，请求都已经发过去了
		Client.sendResult(request, Client.C_SUCCESS_SENT, "Success");
	}

	@Override
	public void pay(PaymentContext request) {
		checkAndCharge(request);
	}

	@Override
	public void confirm(PaymentContext request) throws PayException {
		SmsSender.sendSms(request);
	}
}
