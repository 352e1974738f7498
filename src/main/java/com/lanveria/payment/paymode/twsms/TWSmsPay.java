package com.lanveria.payment.paymode.twsms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.StringUtil;

import java.util.HashMap;

/**
 * Pays by sending an SMS with the token to a service number; the outcome comes from the send
 * broadcast, not from delivery.
 */
public class TWSmsPay implements LanveriaPayable {

	private Context mContext;

	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/**
	 * This app's signature permission: the radio sends the sent report as the app, which holds it,
	 * and another app's broadcast of the same action does not reach the receiver.
	 */
	private static final String SENT_PERMISSION = "com.lanveria.bypayment.demo.PAYMENT_INFO";

	public TWSmsPay(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderId, String extraInfo,
							   HashMap<String, String> paramsMap, ByPayCallback callback) {
		String token = paramsMap.get("token");
		String dest = paramsMap.get("servicenum");

		// Both token and service number are required; with either one empty, no SMS is sent and
		// failure is reported at once.
		if (StringUtil.isAnyEmpty(token, dest)) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE,
					"params incomplete");
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();

		PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(SENT_SMS_ACTION), 0);
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(mContext, 0,
				new Intent(DELIVERED_SMS_ACTION), 0);

		// With a null callback no receiver is registered, and the SMS is still sent.
		if (callback != null) {
			final Context app = mContext.getApplicationContext();
			// The receiver is registered on the application context so it outlives the calling
			// activity, and only for senders holding SENT_PERMISSION.
			app.registerReceiver(new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Unregisters on the first broadcast, so each receiver reports exactly one
					// result.
					app.unregisterReceiver(this);
					// RESULT_OK means the radio accepted the message for sending; any other code
					// is passed on in the failure text.
					if (getResultCode() == Activity.RESULT_OK) {
						callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, null);
					} else {
						callback.onPayFailure(
								LanveriaPayResultCodes.STATUS_FAILURE,
								"sendTextMessageResult: " + getResultCode());
					}
				}
			}, new IntentFilter(SENT_SMS_ACTION), SENT_PERMISSION, null);
		}

		smsManager.sendTextMessage(dest, null, token, sentIntent, deliveredIntent);
	}
}
