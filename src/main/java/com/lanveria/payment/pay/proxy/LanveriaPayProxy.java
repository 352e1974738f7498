/*
 * Routes a payment request to one payment-channel implementation, chosen by a numeric mode passed
 * as a string. requestCommon forwards to requestPay, which parses the mode and matches it against
 * the PAY_ constants. It then starts the matching channel with the caller's parameter map and
 * callback. For parse failures and unknown modes it only shows a toast and never invokes the
 * callback. The KEY_ constants are map key strings, and only KEY_ORDER_ID is read here.
 */
package com.lanveria.payment.pay.proxy;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.paymode.easy2pay.Easy2Pay;
import com.lanveria.payment.paymode.fortumo.Fortumo;
import com.lanveria.payment.paymode.mycard.MyCardCreateOrderTask;
import com.lanveria.payment.paymode.twsms.TWSmsPay;
import com.lanveria.payment.util.BConstant;

import java.util.HashMap;

import org.json.JSONObject;

public class LanveriaPayProxy {
	public static final String tag = LanveriaPayProxy.class.getSimpleName();
	public static final String KEY_T = "t";
	public static final String KEY_SUM = "amt";
	public static final String KEY_ORDER_ID = "order";
	public static final String KEY_CP_CODE = "cpcode";
	public static final String KEY_APP_CODE = "APPCODE";
	public static final String KEY_MM_PAY_CODE = "paycode";
	public static final String KEY_PRODUCT_NAME = "desc";
	public static final String KEY_PRODUCT_TYPE = "ptype";
	
	public static final String KEY_WO_APPID = "woAppid";
	public static final String KEY_FEE_TYPE = "FeeType";
	public static final String KEY_COMMAND_CODE = "command";
	public static final String KEY_CONSUME_CODE = "ConsumeCode";
	public static final String KEY_CP_PARAM = "CPParam";
	
	public static final String KEY_APP_ID = "appid";
	public static final String KEY_CP_ID = "cpid";
	public static final String KEY_SIM = "sim";
	public static final String KEY_IP = "ip";
	public static final String KEY_SIG = "sig";
	public static final String KEY_SITE_USER_ID = "sitemid";
	public static final String KEY_SITE_ID = "sid";
	public static final String KEY_BUSINESS_CODE = "busiCode";
	public static final String KEY_VAC_CODE = "vacCode";
	public static final String KEY_GPS = "gps";
	public static final String KEY_PHONE = "phone";
	
	public static final String KEY_RCV_NUMBER = "telphone";
	public static final String APP_FLASH_PAY_KEY = "APP_FLASH_PAY_KEY";
	public static final String KEY_PACKAGE_ID = "PackageID";
	
	public static final String KEY_MID = "mid";
	public static final String KEY_SWHY_SOFTCODE = "softcode";
	public static final String KEY_SWHY_KEYS = "keys";
	
	public static final String KEY_APP_MM_ID = "appmmid";
	public static final String KEY_APP_MM_KEY = "appkey";
	public static final String KEY_APP_TIANYI_ID = "APPID";
	public static final String KEY_APP_SECRET = "APSECRET";
	public static final String KEY_CP_SERVICE_ID = "CPServiceID";
	public static final String KEY_CP_SIGN = "CPSign";
	public static final String KEY_FID = "FID";
	public static final String KEY_PID = "pid";
	
	/**
	 * These are the mode codes matched in requestPay. Several of them, such as PAY_UNIPAY,
	 * PAY_TRUE_MONEY and PAY_JMT, have no case there and land in the default branch.
	 */
	public static final int PAY_TW_SMS = 197;
	public static final int PAY_MOL_MOBILE = 153;
	public static final int PAY_CHECKOUT = 12;
	public static final int PAY_MY_CARD = 11;
	public static final int PAY_NGANLUONG_CARD = 18;
	public static final int PAY_TRUE_MONEY = 152;
	public static final int PAY_UNIPAY = 56;
	public static final int PAY_MIMOPAY_UPOINT = 205;
	public static final int PAY_EICARD = 103;
	public static final int PAY_FORTUMO = 239;
	public static final int PAY_EASY2PAY_THAILAND = 209;
	public static final int PAY_EASY2PAY_MALAYSIA = 161;
	public static final int PAY_INFOBIP = 134;
	public static final int PAY_JMT = 240;
	
	/**
	 * This context is used for toasts and is handed to each channel constructor. CheckoutPay
	 * instead uses the context given to its own init.
	 */
	private Context mContext;
	
	public LanveriaPayProxy(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 支付
	 */
	public void requestCommon(String pmode, HashMap<String,String> map, ByPayCallback callback) {
		requestPay(pmode, map, callback);
	}
	
	private void requestPay(String pmode, HashMap<String,String> map, ByPayCallback callback) {
		int type = 0;
		// The mode must be plain decimal text. "239" selects Fortumo, while "abc" or " 239"
		// throws, shows the format-error toast and returns without calling the callback.
		try {
			type = Integer.parseInt(pmode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, BConstant.getParamFormatError(mContext, "paramFormatError"), Toast.LENGTH_SHORT).show();
			return ;
		}
		Log.d(tag, "type = "+type);
		switch (type) {
		case PAY_TW_SMS:
			new TWSmsPay(mContext).doLanveriaPayment(null, null, map, callback);
			break;
		case PAY_EASY2PAY_MALAYSIA:
		case PAY_EASY2PAY_THAILAND:
			// Both Easy2Pay modes share this path. The map's "order" entry is passed as the
			// product id, and if that entry is absent, null is passed.
			new Easy2Pay(mContext).doLanveriaPayment(map.get(KEY_ORDER_ID), null, map, callback);
			break;
		case PAY_CHECKOUT:
			// This uses the shared CheckoutPay singleton, which relies on its init and onCreate
			// having run beforehand, because it takes neither mContext nor the helper from here.
			CheckoutPay.getInstance().doLanveriaPayment(null, null, map, callback);
			break;
		case PAY_MY_CARD:
			// This order-created listener ignores the response. The task also receives the
			// caller's callback as its third argument.
			MyCardCreateOrderTask myCardTask = new MyCardCreateOrderTask(mContext, new LanveriaOrderCreateCallback<JSONObject>() {
				@Override
				public void onCallback(JSONObject response) {
				}
			}, callback);
			myCardTask.execute(map);
			break;
		case PAY_FORTUMO:
			new Fortumo(mContext).doLanveriaPayment(null, null, map, callback);
			break;
		// This mode is accepted but takes no action: no payment starts and, unlike unknown modes,
		// no toast is shown.
		case PAY_MOL_MOBILE:
			break;
		default:
			// Any other code ends here, including declared codes that have no case above.
			Toast.makeText(mContext, BConstant.getPaymentchannelError(mContext, "paymentchannelError"), Toast.LENGTH_SHORT).show();
			return ;
		}
	}
}
