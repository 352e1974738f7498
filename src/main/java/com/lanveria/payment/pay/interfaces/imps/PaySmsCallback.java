/*
 * Wraps a payment callback and shows a toast for two failure codes. Every failure with a non-null
 * code is then passed on to the wrapped callback. When order creation fails, the message text is
 * parsed as JSON to choose the toast text.
 */
package com.lanveria.payment.pay.interfaces.imps;

import android.app.Activity;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PaySmsCallback extends FilterResultCallback {

	/**
	 * The Activity is held weakly so this callback does not keep it reachable, which means get()
	 * may return null once the Activity is collected.
	 */
	private WeakReference<Activity> contextRef;
	
	public PaySmsCallback(Activity context, ByPayCallback callback) {
		super(callback);
		
		contextRef = new WeakReference<Activity>(context);
	}

	public void onPayFailure(LanveriaPayResultCodes code, String msg) {
		// A null code returns early, so the wrapped callback never receives that failure.
		if (code == null)
			return;
		
		switch (code) {
		case STATUS_SMS_CREATE_ORDER_FAILED:
			showCreateOrderFailed(msg);
			break;
		case STATUS_LOADING_FAILED:
			Toast.makeText(contextRef.get(), BConstant.LOADING_FAIL, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
		super.onPayFailure(code, msg);
	}
	
	/**
	 * The default text is kept unless msg parses as JSON and the value read under "result.flag" is
	 * "101". Any exception while parsing or reading leaves the default text in place.
	 */
	private void showCreateOrderFailed(String msg) {
		String errorMsg = "创建订单失败！";
		try {
			JSONObject jsonObj = new JSONObject(msg);
			String result = BUtility.jsonGet(jsonObj, "result.flag").toString();
			if ("101".equals(result)) {
				errorMsg = "短信支付渠道达到限制,请采用其他的支付方式。";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Toast.makeText(contextRef.get(), errorMsg, Toast.LENGTH_SHORT).show();
	}
}
