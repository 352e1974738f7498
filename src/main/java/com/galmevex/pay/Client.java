package com.galmevex.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Client {

	private static final String TAG = Client.class.getSimpleName();

	public static final int C_SUCCESS = 200; // 成功
	public static final int C_SUCCESS_SENT = 201; // 发送短信成功

	public static final int C_PARAM_WRONG = 400; // 参数错误
	public static final int C_PARAM_AUTH_FAIL = 401; // 计费参数验证失败

	public static final int C_JMT_INNER_ERROR = 500; // 内部错误
	public static final int C_JMT_CONN_ERROR = 501; // 网络连接异常
	public static final int C_JMT_OPERATOR_ERROR = 502; // 非三大运营商卡

	public static final int C_OPERATOR_ERROR = 600; // 应答错误
	public static final int C_OPERATOR_NOT_ENOUGH = 601; // 余额不足
	public static final int C_OPERATOR_WRONG_USER_STATE = 602; // 用户状态错误
	public static final int C_USER_CANCEL = 603; // 用户取消

	public static final int RESULT_SUCCESS = 100;// 操作成功
	public static final int RESULT_FAIL = 200;// 操作失败
	public static final int RESULT_ERROR = 300;// 操作异常

	/**
	 * 未知运营商
	 */
	public static final int OPERATOR_UNKNOWN = 0;
	public static final int OPERATOR_TDP = 1;
	public static final int OPERATOR_AIS = 2;
	public static final int OPERATOR_DTAC = 3;

	private static final Map payHandlers = new HashMap();
	private static boolean initialized = false;
	/**
	 * 用户ID，手机唯一标识
	 */
	private static String accountId;
	/**
	 * 运营商
	 */
	private static int operatorId = OPERATOR_UNKNOWN;
	/**
	 * 商户号
	 */
	private static int productId = -1;
	/**
	 * 批量号
	 */
	private static int promotionId = -1;

	static Activity activity;

	static ProgressDialog progressDialog;

	static {
		payHandlers.put(OPERATOR_TDP, new FallbackPaymentHandler());
		payHandlers.put(OPERATOR_AIS, new AisPaymentHandler());
		payHandlers.put(OPERATOR_DTAC, new ApiPaymentHandler());
	}

	static String getAccountId() {
		return accountId;
	}

	private static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 当{@code handler}为null时，消息不发送
	 * 
	 * @param context
	 *            上下文
	 * @param statusCode
	 *            消息号
	 * @param message
	 *            消息
	 * @param params
	 *            消息格式化参数
	 */
	static void sendResult(PaymentContext context, int statusCode,
			String message, Object... params) {

		Handler handler = context.getHandler();
		if (context == null || handler == null) {
			return;
		}

		int opId = context.getOperatorId();
		Log.d(TAG,
				opId + " result:code" + statusCode + ", msg:"
						+ Messages.format(message, params));

		int resultCode = RESULT_FAIL;
		switch (statusCode) {
		case C_SUCCESS:
		case C_SUCCESS_SENT:
			resultCode = RESULT_SUCCESS;
			break;
		case C_JMT_INNER_ERROR:
			resultCode = RESULT_ERROR;
			break;
		}

		Message msg = handler.obtainMessage(resultCode, opId, statusCode, Messages.format(message, params));
		handler.sendMessage(msg);
	}

	static void setProgressVisible(boolean show) {
		showProgress = show;
		activity.runOnUiThread(new ProgressTask());
	}

	static boolean showProgress = false;

	static boolean isWifiConnected(Context context) {
		return NetworkUtil.isWifiConnected(context);
	}

	private static boolean parseRefFileName(String refFileName) {

		int proId = -1;
		int proPromId = -1;

		try {
			int idx = refFileName.indexOf("_");
			proId = Integer.parseInt(refFileName.substring(0, idx));
			proPromId = Integer.parseInt(refFileName.substring(idx + 1, refFileName.indexOf(".ref")));
		} catch(Exception e) {
			e.printStackTrace();
		}

		boolean succ = proId > 0 && proPromId > 0;
		if (succ) {
			productId = proId;
			promotionId = proPromId;
		}

		return succ;
	}

	static int getProductId() {
		return productId;
	}

	static void showDebugError(Exception e) {
		if (Config.isDebug()) {
			String stackTrace = StackTraces.toStackTrace(e);
			activity.runOnUiThread(new ToastTask(stackTrace));
		}
	}

	static boolean isMobileConnected(Context context) {
		return NetworkUtil.isMobileConnected(context);
	}

	static int getPromotionId() {
		return promotionId;
	}

	private static String findRefFileName(Context context) {
		String[] assetNames = null;
		AssetManager assetManager = context.getAssets();

		String refFileName = null;
		try {
			assetNames = assetManager.list("");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(assetNames != null && assetNames.length > 0) {
			for (String name : assetNames) {
				if(name.endsWith(".ref")) {
					refFileName = name;
					break;
				}
			}
		}

		return refFileName;
	}

	/**
	 * 检测运营商
	 */
	private static int detectOperator(Context context) {
		int opId = OPERATOR_UNKNOWN;
		TelephonyManager telephonyManager = null;

		try {
			telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			String subId = telephonyManager.getSubscriberId();
			if (subId == null) {
				return opId;
			}
			
			if(subId.startsWith("52005") || subId.startsWith("52018")) {
				opId = OPERATOR_DTAC;
			} else if(subId.startsWith("52003") || subId.startsWith("52001") || subId.startsWith("52023")) {
				opId = OPERATOR_AIS;
			} else if(subId.startsWith("52004") || subId.startsWith("52025") || subId.startsWith("52099") || subId.startsWith("52000") || subId.startsWith("52002")) {
				opId = OPERATOR_TDP;
			}
		} catch(Exception e) {
		}

		return opId;
	}

	static boolean isInitialized() {
		return initialized;
	}

	/**
	 * <p>
	 * 取运营商ID
	 * </p>
	 * 
	 * @return 未初始化时，返回0，即没有运营商ID；已初始化时，取运营商ID，即0..3
	 */
	public static int getOperator() {
		return operatorId;
	}

	public static boolean init(Activity context) {
		activity = context;
		progressDialog = new ProgressDialog(context);

		progressDialog.setMessage("กำลังโหลด");
		progressDialog.setCancelable(false);

		accountId = InstallationId.getInstallationId(context);

		// 检查运营商
		operatorId = detectOperator(context);
		Log.i(TAG, "operatorId=" + operatorId);

		String refFileName = findRefFileName(context);
		if(refFileName == null) {
			showToast(context, "assets directory must have XXX_XXX.ref file");
			return false;
		} else if ( ! parseRefFileName(refFileName)) {
			showToast(context, "ref file should like 1_9999.ref");
			return false;
		}

		Prefs.init(context);

		Log.i(TAG, "productId=" + productId + ", promotionId=" + promotionId);

		initialized = true;

		return true;
	}
	
	/**
	 * 计费
	 * @param activity
	 * @param handler
	 * @param phone 手机号
	 * @param price 金额
	 * @param type 类型
	 * @param userId 用户ID
	 * @return 发送成功返回true，否则返回false
	 */
	public static boolean pay(Activity activity, Handler handler, String phone, int price, int type, String userId) {

		Reference reference = new Reference(operatorId, productId, 2, price, promotionId);
		PaymentContext ctx = new PaymentContext(activity, handler, productId, promotionId, phone, price, type, userId, reference, operatorId);

		// 判断当前运营商
		boolean succ = false;
		do {
			if (!initialized) {
				sendResult(ctx, C_JMT_INNER_ERROR, "unsupported operator");
				break;
			}

			if (handler == null) {
				throw new NullPointerException("handler should not be null");
			}

			PaymentHandler payHandler = (PaymentHandler) payHandlers.get(operatorId);
			if (payHandler == null) {
				sendResult(ctx, C_JMT_OPERATOR_ERROR, "unsupported operator");
				break;
			}

			new Thread(new PayTask(ctx, payHandler)).start();
			succ = true;
		} while(false);

		return succ;
	}
}
