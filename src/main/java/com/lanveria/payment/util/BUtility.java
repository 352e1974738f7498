package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.BasicPayWorkFlow;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;

import java.io.File;
import java.io.FileWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay library's helpers: the saved configuration (one SharedPreferences store, the one
 * BConstant.initPayConfig writes), the pay list, request signing, JSON and device facts.
 */
public class BUtility {

	/** The keys every goods map must carry before a payment starts. */
	private static final String[] GOODS_KEYS = { BConstant.PAY_AMT, BConstant.PAY_PMODE, BConstant.PAY_PTYPE,
			BConstant.PAY_DESC };

	/**
	 * True when the goods map has amt, pmode, ptype and desc and amt is a number; otherwise the
	 * configured message is shown and false returned.
	 */
	public static boolean checkGoodsParameter(Context context, HashMap<String, String> params) {
		// The first missing or empty key shows one message and stops. A null map fails on the
		// first key.
		for (String key : GOODS_KEYS) {
			if (params == null || TextUtils.isEmpty(params.get(key))) {
				Toast.makeText(context, BConstant.getLessParam(context, BConstant.LESSPARAM_KEY), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		try {
			// Only whether amt parses is checked, so "-5" and "1e3" pass.
			Double.parseDouble(params.get(BConstant.PAY_AMT));
		} catch (NumberFormatException e) {
			Toast.makeText(context, BConstant.getParamFormatError(context, BConstant.PARAMFORMATERROR_KEY),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** A copy of the map with its values as strings, for a request to change freely. */
	public static HashMap<String, String> conversionMap(Map<?, ?> map) {
		HashMap<String, String> copy = new HashMap<String, String>();
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				// Null values stay null instead of becoming "null". Keys go through
				// String.valueOf, so a null key becomes "null".
				copy.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		return copy;
	}

	/** Whether a network is connected; the callers tell the user when not. */
	public static boolean getAlertOfNetWork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi", "mobile"... as the system names the connected network, or "none". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// The system's type name lowered, e.g. "WIFI" becomes "wifi".
		return info.getTypeName().toLowerCase();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service reads as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** The device's first IPv4 address that is not loopback, or "". */
	public static String getClientIp(Context context) {
		try {
			// The first match in the order the system lists interfaces wins. IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			BDebug.w("getClientIp", String.valueOf(e));
		}
		return "";
	}

	/** "latitude,longitude" of the last known location, or "" when there is none or no permission. */
	public static String getGpsInfo(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, and the first fix wins however old it is. Without
			// permission, the SecurityException lands in the catch.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLatitude() + "," + location.getLongitude();
				}
			}
		} catch (Exception e) {
			BDebug.w("getGpsInfo", String.valueOf(e));
		}
		return "";
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** "width*height" in pixels. */
	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// e.g. 1080*1920, with the width in the current orientation first.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** The pay list that appv2/channels last sent, or an empty list. */
	public static List<PayModel> getInitConfig(Context context) {
		// A missing PAY_LIST gives an empty list.
		return getPayList(context, (String) getValue(context, BConstant.PAY_LIST, String.class));
	}

	/**
	 * The pay modes of a JSON list ({pmode, payName, payType, payUrl, isImgLocal, imageUrl,
	 * showVaule}), keeping those this library supports; empty when the text is not such a list.
	 */
	public static List<PayModel> getPayList(Context context, String json) {
		List<PayModel> list = new ArrayList<PayModel>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			List<String> supported = PayModelEnum.getSupportedPmode();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				// Modes not in getSupportedPmode are dropped silently. An entry that is not an
				// object ends the loop, keeping the modes read so far.
				if (supported.contains(jo.optString("pmode"))) {
					// The constructor takes payUrl last, unlike the JSON field order.
					list.add(new PayModel(jo.optString("pmode"), jo.optString("payName"), jo.optString("payType"),
							jo.optInt("isImgLocal"), jo.optString("imageUrl"), jo.optString("showVaule"),
							jo.optString("payUrl")));
				}
			}
		} catch (Exception e) {
			BDebug.w("getPayList", String.valueOf(e));
		}
		return list;
	}

	/** Everything the store holds, as one JSON object (what a pay page saved through initPayConfig). */
	public static String getPayConfig(Context context) {
		// Values keep their stored types, so ints appear as numbers in the JSON.
		return new JSONObject(store(context).getAll()).toString();
	}

	/** The name to show for a pay mode: its showVaule, else its payName. */
	public static String getPayModelDisplayName(PayModel model) {
		return TextUtils.isEmpty(model.getShowVaule()) ? model.getPayName() : model.getShowVaule();
	}

	/** The drawable with that name, or 0. */
	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** SHA-1 of the parameters as key=value joined by "&amp;" in key order. */
	public static String getSig(HashMap<?, ?> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts by natural key order, so keys must be mutually comparable, and a null key
		// throws. e.g. {b=2, a=1} signs "a=1&b=2". Null values appear as "null".
		for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return Sha1.Encrypt(sb.toString());
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(BConstant.PAY_CONFIG_WEB, Context.MODE_PRIVATE);
	}

	/** The saved value as type (Integer or String); an Integer not saved reads 0, a String null. */
	public static Object getValue(Context context, String key, Class<?> type) {
		// Read through getAll, so a value saved under another type does not throw as getInt or
		// getString would.
		Object value = store(context).getAll().get(key);
		if (type == Integer.class) {
			if (value instanceof Number) {
				return ((Number) value).intValue();
			}
			try {
				// A string holding a number is parsed. "abc" or a missing value gives 0.
				return value == null ? 0 : Integer.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return value == null ? null : value.toString();
	}

	public static void saveValue(Context context, String key, Object value, Class<?> type) {
		SharedPreferences.Editor editor = store(context).edit();
		if (type == Integer.class) {
			// For Integer the value must be a Number; null throws here.
			editor.putInt(key, ((Number) value).intValue());
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes before returning, so a read straight after sees the value.
		editor.commit();
	}

	/** The value at a dotted path ("result.flag"), or null when a step is missing. */
	public static Object jsonGet(JSONObject json, String path) {
		Object value = json;
		// split takes a regex, hence the escaped dot. "result.flag" reads json.result, then its
		// flag. A step that is not an object, JSON null included, ends in null.
		for (String name : path.split("\\.")) {
			if (!(value instanceof JSONObject)) {
				return null;
			}
			value = ((JSONObject) value).opt(name);
		}
		return value;
	}

	/** A JSON object's top-level values as strings; empty when the text is no JSON object. */
	public static HashMap<String, String> jsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(json);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers into strings and nested objects or arrays into their
				// JSON text.
				map.put(key, jo.optString(key));
			}
		} catch (Exception e) {
			BDebug.w("jsonToMap", String.valueOf(e));
		}
		return map;
	}

	/** In a debug build, appends the line to bpay_test_log.txt on external storage. */
	public static void saveTestLog(String line) {
		if (BConstant.IS_DEBUG) {
			try {
				// true opens the file for appending.
				FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "bpay_test_log.txt"), true);
				writer.write(line + "\n");
				writer.close();
			} catch (Exception e) {
				BDebug.w("saveTestLog", String.valueOf(e));
			}
		}
	}

	/**
	 * SMS pay: an order from BConstant.SMS_ORDER_URL, then the pay mode's SMS through the pay-mode
	 * router with the order's fields (token, servicenum, MerchantId...) and its id ("order") added
	 * to the parameters. An order refused (result.flag "101": the mode's limit is reached) or not
	 * made reaches the callback as STATUS_SMS_CREATE_ORDER_FAILED with the server's answer. The
	 * callback hears everything on the UI thread.
	 */
	public static void smsPay(final Activity context, HashMap<String, String> params, final ByPayCallback callback) {
		final String pmode = params.get(BConstant.PAY_PMODE);
		// The create-order event is recorded before the request, while there is no order id yet.
		PayDataUtility.addPayData(PayDataUtility.EVENT_TYPE_CREATE_ORDER, pmode, "");
		new BasicPayWorkFlow(context, pmode, new ByPayCallback() {
			// Left empty: after the order is made, the outcome comes from requestCommon through
			// callback.
			@Override
			public void onPaySuccess(LanveriaPayResultCodes code, String message) {
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes code, final String message) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every order failure reaches the caller as
						// STATUS_SMS_CREATE_ORDER_FAILED, whatever code came in.
						callback.onPayFailure(LanveriaPayResultCodes.STATUS_SMS_CREATE_ORDER_FAILED, message);
					}
				});
			}

			@Override
			public void onOrderCreated(final String orderId, final String pmode, final HashMap<?, ?> orderMap) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onOrderCreated(orderId, pmode, orderMap);
					}
				});
			}
		}) {
			@Override
			protected String getRequestURL(HashMap<String, String> goodsParams) {
				return BConstant.getPayApiCnHost(context, BConstant.NEW_PAYMENT_HOST_KEY, goodsParams)
						+ BConstant.SMS_ORDER_URL;
			}

			@Override
			protected void onOrderCreated(final String orderId, final HashMap<String, String> extra) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// extra holds the order's fields. The order id is added as PAY_ORDER
						// before the pay-mode request is made.
						PayDataUtility.addPayData(PayDataUtility.EVENT_TYPE_FINISH_ORDER, pmode, orderId);
						extra.put(BConstant.PAY_ORDER, orderId);
						new LanveriaPayProxy(context).requestCommon(pmode, extra, callback);
					}
				});
			}
		}.execute(params);
	}

	/**
	 * Starts a web pay mode that has no fixed URL: the web cashier (PaymentActivity at
	 * BConstant.WEB_PAY_URL, whose page reads the parameter map through its ByPayment bridge) for
	 * MIMO_UPOINT, whose outcome goes to the callback; any other mode answers as unsupported.
	 */
	public static void startByMode(Activity context, String pmode, HashMap<String, String> params,
			ByPayCallback callback) {
		if (PayModelEnum.MIMO_UPOINT.pmode.equals(pmode)) {
			// The callback goes over in a static field, not the intent, so a second start replaces
			// the first callback.
			PaymentActivity.payCallback = callback;
			Intent intent = new Intent(context, PaymentActivity.class);
			intent.putExtra(BConstant.ADDRESS_NAME, BConstant.WEB_PAY_URL);
			intent.putExtra(BConstant.ORIENTATION, BConstant.getOrientation(context, BConstant.ORIENTATION));
			context.startActivity(intent);
			return;
		}
		unsupported(context, pmode, callback);
	}

	private static void unsupported(Context context, String pmode, ByPayCallback callback) {
		// The user sees the message, and the callback gets it with the mode appended, e.g. "...
		// (xyz)". With a null callback only the toast shows.
		String msg = BConstant.getPaymentchannelError(context, BConstant.PAYMENTCHANNELERROR_KEY);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		if (callback != null) {
			callback.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, msg + " (" + pmode + ")");
		}
	}
}
