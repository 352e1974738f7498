/*
 * Sends a premium SMS as the payment. doLanveriaPayment looks up the current operator and picks a
 * Malaysian or Thai message format and destination number. It then hands both to SmsTask, whose
 * callback reports success. The order id is kept in a field that each payment sets before the
 * message builders read it, so those builders depend on doLanveriaPayment running first. isSupport
 * tells callers whether the current operator is one of the six handled here.
 */
package com.lanveria.payment.paymode.easy2pay;

import android.content.Context;
import android.util.Pair;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;
import com.lanveria.payment.util.Operator;
import com.lanveria.payment.util.SmsTask;

import java.util.HashMap;

public class Easy2Pay implements LanveriaPayable {
	static final String tag = Easy2Pay.class.getSimpleName();
	public static final String KEY_MERCHANT_ID = "MerchantId";// 商家id
	public static final String KEY_THAILAND_SMS_SUFFIX = "ThailandSmsSuffix";
	private String orderId;
	private Context mContext;

	public Easy2Pay(Context context) {
		mContext = context;
	}

	@Override
	public void doLanveriaPayment(String orderId, String orderDesc, final HashMap<String, String> paramMap, final ByPayCallback callback) {
		try {
			// This must be set before building the message, because both builders read the field
			// rather than a parameter.
			this.orderId = orderId;
			Operator operator = Operator.getCurrentOperator(mContext);
			Pair<String, String> smsInfo = createSmsContentAndTarget(operator, paramMap);

			// The pair's first value is the message text and the second is the target number. The
			// callback passes SmsTask's result string as the detail of a success report.
			new SmsTask(mContext, smsInfo.first, smsInfo.second, new Callback<String>() {
				@Override
				public void onCallback(String resultCode) {
					callback.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, resultCode);
				}
			});
		} catch (Exception e) {
			// Any exception thrown while looking up the operator, building the message or creating
			// the task ends up here. It is reported as an order-creation failure with the
			// exception's message.
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_CREATE_ORDER_FAILED, e.getMessage());
			e.printStackTrace();
		}
	}

	private Pair<String, String> createSmsContentAndTarget(Operator operator, HashMap<String, String> paramMap) {
		switch (operator) {
		case MalaysiaMaxis:
		case MalaysiaCelcom:
		case MalaysiaDiGi:
			return createMalaysiaSmsContentAndTarget(operator, paramMap);
		case ThailandAis:
		case ThailandDtac:
		case ThailandTrueMove:
			return createThailandSmsContentAndTarget(operator, paramMap);
		// Any operator outside the six falls back to the Thai format, which then uses the non-AIS
		// target prefix.
		default:
			return createThailandSmsContentAndTarget(operator, paramMap);
		}
	}

	private Pair<String, String> createMalaysiaSmsContentAndTarget(Operator operator, HashMap<String, String> paramMap) {
		// content: "5" + two-digit amount, merchant id, order id
		String amount = paramMap.get("amt");
		String productCode = "5" ;
		// A one-digit amount is zero-padded to two digits. With amt "5", merchant "M1" and order
		// "O1" the text is "505 M1 O1", while "10" gives "510 M1 O1".
		if(amount.length() == 1){
			amount = "0"+amount;
		}
		 
		String merchantId = paramMap.get(KEY_MERCHANT_ID);
		String smsContent = productCode +amount+" "+merchantId +" " +orderId;


		// Only the three Malaysian operators set a target here. createSmsContentAndTarget routes
		// no other operator to this method.
		String smsTo = null;
		switch (operator) {
		case MalaysiaMaxis:
			smsTo = "26770";
			break;
		case MalaysiaCelcom:
			smsTo = "39389";
			break;
		case MalaysiaDiGi:
			smsTo = "22200";
			break;
		default:
			break;
		}
		return new Pair<String, String>(smsContent, smsTo);
	}

	private Pair<String, String> createThailandSmsContentAndTarget(Operator operator, HashMap<String, String> paramMap) {

		String merchantId = paramMap.get(KEY_MERCHANT_ID);
		String smsSuffix = paramMap.get(KEY_THAILAND_SMS_SUFFIX);
		String smsContent = merchantId + " " + orderId;
		// ThailandAis uses 42105 and the other operators use 42100. The suffix is then appended as
		// text, so a suffix of "9" with AIS gives "421059".
		String smsTo = (operator == Operator.ThailandAis) ? 42105+"" : 42100+"";
		smsTo += smsSuffix;
		return new Pair<String, String>(smsContent, smsTo);
	}
	
	/**
	 * This covers the same six operators that createSmsContentAndTarget handles explicitly.
	 */
	public static boolean isSupport(Context context){
		Operator operator = Operator.getCurrentOperator(context);
		boolean isSupport = false;
		switch (operator) {
		case MalaysiaMaxis:
		case MalaysiaCelcom:
		case MalaysiaDiGi:
		case ThailandAis:
		case ThailandDtac:
		case ThailandTrueMove:
			isSupport = true;
			break;
		default:
			break;
		}
		return isSupport;
	}
}
