/*
 * Sends a text message through the platform SmsManager and reports the outcome to Lua script code
 * as the "sendSmsByRegister" event through HandlerManager. sendSms reads the phone number and text
 * from a JSON string and passes them to onSendSms together with a callback. onSendSms checks its
 * inputs, registers one-shot broadcast receivers for the sent and delivered actions, and hands
 * matching pending intents to SmsManager. The sent receiver decides between the callback's success
 * and failure methods. openSMSList separately opens the device's message list.
 */
package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtil {
	public static final String LOG_TAG = "SMS";
	public static final int SMS_SUCCESS = 0;
	public static final int SMS_TEXT_IS_EMPTY = 1;
	public static final int SMS_DEST_ADDRESS_IS_EMPTY = 2;

	/**
	 * open sms list activity
	 * @param context
	 */
	public static void openSMSList(Context context) {
		// Any failure to start the activity, such as no app handling this type, is swallowed, so
		// the call then does nothing visible.
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setType("vnd.android-dir/mms-sms");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * lua call java sms sending 
	 * @param mActivity
	 * @param json
	 */
	public static void sendSms(Activity mActivity, Object json) {
		try {
			// The argument is cast to String and parsed. Both "toPhone" and "smsContext" are
			// required; a missing key throws JSONException, which is reported to Lua as a failure.
			JSONObject jsonObject = new JSONObject((String) json);
			String toPhone = jsonObject.getString("toPhone");
			String smsContext = jsonObject.getString("smsContext");
			// Lua gets an empty string on success and null on every failure or cancel, so it can
			// tell the outcome from the event argument alone.
			int code = onSendSms(mActivity, toPhone, smsContext, new SendSmsCallBack() {
				@Override
				public void sendSuccessfully() {
					HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", "");
				}
				
				@Override
				public void sendFailed() {
					HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", null);
				}
				
				@Override
				public void sendCancel() {
					HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", null);
				}
			});
			// A nonzero code means an empty address or text was rejected before any receiver was
			// registered. No callback will fire in that case, so failure is reported here instead.
			if (code != SMS_SUCCESS) {
				HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", null);
			}
		}catch (JSONException e) {
			HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", null);
		}
	}
	
	/**
	 * Returns SMS_DEST_ADDRESS_IS_EMPTY or SMS_TEXT_IS_EMPTY before anything is sent; otherwise
	 * SMS_SUCCESS, and the real outcome arrives only through the callback (sendFailed if sending
	 * throws).
	 */
	public static int onSendSms(final Context context, String destinationAddress, String smsText, SendSmsCallBack cb) {
		if (TextUtils.isEmpty(destinationAddress)) {
			return SMS_DEST_ADDRESS_IS_EMPTY;
		}
		if (TextUtils.isEmpty(smsText)) {
			return SMS_TEXT_IS_EMPTY;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// The receiver's IntentFilter below uses the same action string, so the receiver catches
		// this PendingIntent's broadcast.
		String SENT_SMS_ACTION = "LANVERIA_NEW_DDZ_SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		// Each call registers its own receivers; each unregisters itself on its first report, so
		// one send reports once (once for all the parts of a long text).
		final BroadcastReceiver sentReceiver = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent receivedIntent) {
				context.unregisterReceiver(this);
				// The SMS system sets this result code on the sent broadcast. Only RESULT_OK maps
				// to sendSuccessfully; the listed error codes and any other code all map to
				// sendFailed.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						if (cb != null) {
							cb.sendSuccessfully();
						}
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
						if (cb != null) {
							cb.sendFailed();
						}
						break;
					default:
						if (cb != null) {
							cb.sendFailed();
						}
						break;
				}
			}
			

		};
		context.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_ACTION));
		String DELIVERED_SMS_ACTION = "LANVERIA_NEW_DDZ_DELIVERED_SMS_ACTION";
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		final BroadcastReceiver deliverReceiver = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent receivedIntent) {
				// The delivery report only removes its own receiver; the callback is never told
				// about delivery.
				context.unregisterReceiver(this);
			}

		};
		context.registerReceiver(deliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
		try {
			// Text over 70 characters is split and each part sent with the same sentPI; the sent
			// receiver reports the first part's result only.
			if (smsText.length() > 70) {
				List<String> msgs = smsManager.divideMessage(smsText);
				for (String msg : msgs) {
					smsManager.sendTextMessage(destinationAddress, null, msg, sentPI, deliverPI);
				}
			} else {
				smsManager.sendTextMessage(destinationAddress, null, smsText, sentPI, deliverPI);
			}
		} catch (Exception e) {
			// No broadcast will arrive to unregister the receivers, so both are removed here and
			// failure goes through the callback. The method still returns SMS_SUCCESS, so the
			// caller must not report a second time.
			context.unregisterReceiver(sentReceiver);
			context.unregisterReceiver(deliverReceiver);
			if (cb != null) {
				cb.sendFailed();
			}
		}

		return SMS_SUCCESS;
	}
	
	/**
	 * onSendSms calls only sendSuccessfully and sendFailed; it never calls sendCancel.
	 */
	public interface SendSmsCallBack {
		public void sendSuccessfully();
		
		public void sendFailed();
		
		public void sendCancel();
	}
}
