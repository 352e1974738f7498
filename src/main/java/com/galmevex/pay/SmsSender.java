package com.galmevex.pay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import java.util.HashMap;
import java.util.Map;

public class SmsSender {

	private static final String SENT_ACTION = "SENT_SMS_ACTION";

	public static void sendSms(PaymentContext context) throws PayException {
		ChargeInfo chargeInfo = fetchChargeInfo(context);
		String msisdn = chargeInfo.getMsisdn();

		sendSmsMessage(context, msisdn);
	}

	private static void sendSmsMessage(PaymentContext context,
			String msisdn) {

		Context activity = context.getActivity();
		PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SENT_ACTION), 0);
		activity.registerReceiver(new SentReceiver(context), new IntentFilter(SENT_ACTION));

		String message = buildSmsText(context);
		SmsManager.getDefault().sendTextMessage(msisdn, null, message, sentIntent, null);
	}

	private static String buildSmsText(PaymentContext context) {
		return context.getReference().encode()
				+ "@" + context.getPhone()
				+ "@" + Client.getAccountId()
				+ "@" + context.getType()
				+ "@";
	}

	static void reportResult(PaymentContext context, int statusCode, String message, Object... params) {
		Client.sendResult(context, statusCode, message, params);
	}

	private static ChargeInfo fetchChargeInfo(PaymentContext context) throws PayException {
		int operatorId = context.getOperatorId();
		int productId = context.getProductId();
		int promotionId = context.getPromotionId();
		int price = context.getPrice();

		String url = UrlConfig.getSmsDestinationUrl();

		Map params = new HashMap();
		params.put("operatorId", operatorId);
		params.put("productId", productId);
		params.put("promotionId", promotionId);
		params.put("price", price);

		String response = HttpUtil.postForm(url, params).getBody();
		MapResult result = ResponseParser.parseResponse(response);

		String phone = result.getString("msisdn");
		ChargeInfo chargeInfo = new ChargeInfo();
		chargeInfo.setMsisdn(phone);
		chargeInfo.setPrice(price);

		return chargeInfo;
	}
}
