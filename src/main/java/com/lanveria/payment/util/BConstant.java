/*
 * Holds the payment module's shared static state: the basic game info map, the current order
 * parameter map, the backup host list and configurable endpoints, along with many key and
 * default-value constants. setBasicInfo stores the basic map and moves its control keys out into
 * globals such as PAY_CN_HOST and SMS_ORDER_URL. setParameterMap then takes an order map, merges
 * the basic info into it and builds the backup host list. checkBasicInfo validates this state.
 * Each getX(context, key) reader looks up a stored config string by key and falls back to a
 * built-in URL, flag or string resource when that string is null or empty.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常量设置
 */
public class BConstant {
	//将该开关设为false，发布程序
	public static final boolean IS_DEBUG = false;
	/**
	 * Sent as the "version" query parameter by BPayConfigUtil.preLoadConfigInfo.
	 */
	public static String PAY_VERSION = "v1.0.0";
	
// ======================= debug setting
	public static boolean DEBUG_IS_PRINT_LOG = false;//是否打印LOG
	
	/**
	 * Stays null unless basic info carries a debugOperator entry. updateBasicGlobalVar sets it
	 * from that entry and never resets it to null afterwards.
	 */
	public static  Integer DEBUG_PSEUDO_OPERATOR_INDEX = null;
	
	public static final int TIME_OUT = 60000;// 超时时间
	
	/**
	 * A relative path. Every setBasicInfo call re-derives it: the debug path when basic info has
	 * useDebugApi equal to "1", and this default otherwise.
	 */
	public static String SMS_ORDER_URL = "pmodepayment/limit";//短信用代码
	
	
	//基本信息
	private static HashMap<String, String> basicInfo = new HashMap<String, String>();
	//订单信息和其他信息
	private static HashMap<String, String> orderParams;
	
	//备用API URL数组
	private static String[] backupHosts;
	
	public static final String LIANDONGYOUSHI = "36";

	//网页支付URL地址
	public static String WEB_PAY_URL = "http://pay.paysdk.example/m/index.php";
	
	public static final String ADDRESS_NAME = "address";
	public static final String ADDRESS_VALUE = "http://portal.paysdk.example/";

	public static final String ORIENTATION = "orientation";
	public static final String ORIENTATION_VALUE = "0";
	
	// ============================== api
	// 短信计费代码设置接口 固定值
	public final static String TELEPHONE_SERVER = "075500000000";
	
	/**
	 * Null until setBasicInfo receives a non-empty payCnHost. Once set it always ends with "/", so
	 * callers append relative paths such as "appv2/channels" directly. checkBasicInfo fails while
	 * it is null.
	 */
	public static String PAY_CN_HOST;//market计费CN的 host，一经初始化，通常不会变了
	
	/**
	 * Format string whose three %s slots are filled by getGoodsApiUrl with sid, appid and pmode,
	 * in that order. A goodsApi entry in basic info replaces it wholesale.
	 */
	private static String GOODS_API = "http://pay.paysdk.example/get_product.php?sid=%s&appid=%s&pmode=%s";//用于获取商品列表的URL
	
	
	//联通通道支持的URL
	public static final String LIANTONGWO_URL = "http://paycn.paysdk.example/unicom_pay_order.php";

	/**
	 * Pattern shared by the getX(context, key) readers below: the stored config value under key
	 * wins, and the built-in default is used only when that value is null or an empty string.
	 */
	public static String getLianTongWoUrl(Context context, String key) {
		String str = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(str)) {
			str = LIANTONGWO_URL;
		}
		return str;
	}
	
	
	/**
	 * Returns the live map last passed to setParameterMap, or null before the first call. Later
	 * changes to that map, such as the removal of backupHosts, are visible through it.
	 */
	public static HashMap<String, String> getParameterMap() {
		return orderParams;
	}
	
	/**
	 * Keeps the caller's map itself, not a copy, and writes into it; basic info entries overwrite
	 * any same-named order entries. setBasicInfo should run first so its control keys are already
	 * stripped and do not get merged here. setBackupHosts then removes the backupHosts entry, so
	 * the returned map no longer contains it.
	 */
	public static HashMap<String, String> setParameterMap(HashMap<String, String> parameterMap) {
		if (parameterMap ==null) {
			throw new NullPointerException("parameters can not be null!");
		}
		orderParams = parameterMap;
		//此处将公共信息合并
		orderParams.putAll(basicInfo);
		
		setBackupHosts();
		
		return orderParams;
	}
	
	public static HashMap<String, String> getBasicInfoMap(){
		return basicInfo;
	}
	
	/**
	 * Also keeps and mutates the caller's map, because updateBasicGlobalVar removes the control
	 * keys from it. A non-numeric debugOperator makes Integer.valueOf throw NumberFormatException
	 * out of this call, after basicInfo has already been replaced.
	 */
	public static void setBasicInfo(HashMap<String, String> basicInfoMap){
		if (basicInfoMap ==null) {
			throw new NullPointerException("basic info can't be null");
		}
		basicInfo = basicInfoMap;
		updateBasicGlobalVar();
	}

	/**
	 * 根据键值，更新basic info的部分字段
	 * @param basicNameValuePairs
	 */
	public static void updateBasicInfo(NameValuePair... basicNameValuePairs){
		// Puts entries directly, adding or overwriting. Unlike setBasicInfo, it extracts no
		// control keys, so a payCnHost passed here stays in the map and is merged into the order
		// params.
		for (NameValuePair basicPair : basicNameValuePairs) {
			basicInfo.put(basicPair.getName(), basicPair.getValue());
		}
	}
	
	/**
	 * Checks the six required keys in the listed order and throws IllegalArgumentException naming
	 * the first one whose value StringUtil.isEmpty reports as empty. It then fails if PAY_CN_HOST
	 * was never set.
	 */
	public static void checkBasicInfo(){
		BDebug.d("BConstant.basicInfo: "+ basicInfo);
		
		String[] requiredGameKey = {"appid","sid","sitemid","flow","gameVersion","mid"};
		HashMap<String, String> gameInfo = BConstant.getBasicInfoMap();
		for (String key : requiredGameKey) {
			if (StringUtil.isEmpty(gameInfo.get(key))) {
				throw new IllegalArgumentException("游戏参数不全("+key+")，请检查参数");
			}
		}
		
		if(BConstant.PAY_CN_HOST == null){
			throw new IllegalArgumentException("游戏参数不全(payCnHost)，请检查参数");
		}
		
	}
	
	/**
	 * 从基本信息中取出调试开关、host和商品接口等配置，更新全局变量
	 */
	private static void updateBasicGlobalVar(){
		// Each remove() both reads a control value and deletes it, so these keys never reach the
		// order parameters. A missing key yields null, which leaves both flags false.
		SMS_ORDER_URL = "1".equals(basicInfo.remove("useDebugApi")) ? "upayment/limit" : "pmodepayment/limit";
		DEBUG_IS_PRINT_LOG = "1".equals(basicInfo.remove("isPrintLog"));
		String pseudoOperator = basicInfo.remove("debugOperator");
		if (pseudoOperator != null) {
			DEBUG_PSEUDO_OPERATOR_INDEX = Integer.valueOf(pseudoOperator);
		}
		// Example: a value "abc" becomes "abc/". An empty or missing value leaves the previous
		// PAY_CN_HOST untouched.
		String payCnHost = basicInfo.remove(KEY_PAY_CN_HOST);
		if (!TextUtils.isEmpty(payCnHost)) {
			if (!payCnHost.endsWith("/")) {
				payCnHost += "/";
			}
			PAY_CN_HOST = payCnHost;
		}
		String goodsApi = basicInfo.remove(KEY_GOODS_API);
		if (goodsApi != null) {
			GOODS_API = goodsApi;
		}
		BDebug.d("payCnHost", payCnHost);
	}
	
	/**
	 * 以当前host为首，合并订单参数中的备用host（去重）
	 */
	private static void setBackupHosts(){
		try {
			// If backupHosts is missing, remove() returns null and toString() throws. That
			// exception, and any JSON parse error, is swallowed, leaving backupHosts at its
			// previous value. The entry is removed from the order params even when its text fails
			// to parse.
			JSONArray jsonArray = new JSONArray(orderParams.remove(BACKUP_HOSTS).toString());
			HashSet<String> hostSet = new HashSet<String>();
			ArrayList<String> hostList = new ArrayList<String>();
			// The current host goes first so it is tried before the extras, and the set drops
			// repeats. Example: current "a/" with array ["b/","a/","b/"] gives ["a/","b/"].
			String original = getPayApiCnHostFromCurrentParams();
			hostList.add(original);
			hostSet.add(original);
			for (int i = 0; i < jsonArray.length(); i++) {
				String host = jsonArray.getString(i);
				if (hostSet.add(host)) {
					hostList.add(host);
				}
			}
			backupHosts = new String[hostList.size()];
			hostList.toArray(backupHosts);
		} catch (Exception e) {
		}
	}
	
	public static String[] getBackupHosts(){
		// Never returns null: an empty array is returned until setBackupHosts succeeds. After that
		// the stored array itself is returned, so writes to it change the shared list.
		return backupHosts == null ? new String[0] : backupHosts;
	}
	
	public static final String SIM_TYPE = "simType";
	public static final String PHONE_TYPE = "phoneType";
	public static final String OPERATOR = "operator";
	public static final String MCCMNC = "mccmnc";
	public static final String GPS = "gps";
	public static final String IMSI = "imsi";
	public static final String IP = "ip";
	public static final String PHONE = "phone";
	/**基本信息中的参数名*/
	public static final String PAY_APP_ID = "appid";               // 游戏号
	public static final String PAY_SID = "sid";                 // 用户id
	public static final String PAY_SITEMID = "sitemid";            // 渠道id
	
	public static final String PAY_FLOW = "flow";		       // 支付标示
	public static final String PAY_VERSION_NAME = "version_name";	// 版本名称
	public static final String PAY_MID = "mid";		 	    // 设备id
	
	
	/**
	 * Default returned by getTimeStamp when no config value is stored.
	 */
	public static final String TIMESTAMP = "yes";  // 是否支持时间戳验证	
	
	public static final String  TIMESTAMP_KEY = "timestamp";
	
	public static final String  UPDATE_TIMESTAMP_KEY = "update_time";
	
	public static final String  TIMESTAMP_INDEX_KEY = "timestamp_index";
	
	/**订单信息中的参数名*/
	public static final String PAY_AMT = "amt";		       // 充值金额
	public static final String PAY_PMODE = "pmode";		   // 充值ID
	public static final String PAY_PRODUCTID = "productId";    //商品ID	
	public static final String PAY_PTYPE = "ptype";   		 //元宝类型
	public static final String PAY_DESC = "desc";			   // 充值描述
	public static final String PAY_ORDER = "order";		// 订单号
	
	public static final String PAY_CONFIG = "payConfig";		// 配置信息
	
	public static final String PAY_CONFIG_WEB = "web_payconfig";		// 支付配置存储名
	
	public static final String PAY_LIST = "payList";		// 支付列表
	
	public static final String PAY_MONEY = "payMoney";		// 是否显示短信支付
	
	public static final String MAIN_FIRST = "main_isFirst";		// 是否是第一次进入
	
	public static final String MAIN_UPDATE = "updated";		// 是否需要更新
	
	public static final String PAY_FIRST = "isFirstPay";	
	public static final String PAY_FIRST_YES = "1";	
	public static final String PAY_FIRST_NO = "0";	
	
	public static final String ALONE_PAY_TYPE = "aloneType";	
	
	
	public static final String LESSPARAM_KEY = "lessParam";
	
	public static final String PAYMENTFAIL_KEY = "paymentFail";
	
	public static final String PAYMENTSUCCESS_KEY = "paymentSeccuss";
	
	public static final String PARAMFORMATERROR_KEY = "paramFormatError";

	public static final String PAYMENTCHANNELERROR_KEY = "paymentchannelError";
	
	public static final String NO_NETWORK_KEY = "nonetwork";
	
	public static final String LOADING_ALERT_KEY = "loadalert";
	
	public static final String LOADING_YEMIAN_KEY = "ymalert";
	
	public static final String WEIXIN_ALERT_KEY = "prompt";
	
	public static final String LOADING_FAIL_KEY = "loadingFail";
	
	public static final String H5CACHE_KEY = "h5cache";
	
	public static final String FIRST_SEND_URL_KEY = "flash_url";
	
	public static final String FIRST_SEND_URL = "http://paycn.paysdk.example/flash_pay_order.php";
	
	public static final String OLD_PAYMENT_HOST_KEY = "alipay_url";
	
	public static final String OLD_PAYMENT_HOST = "http://paycn.paysdk.example/pay_order_alipay.php";

	public static final String NEW_PAYMENT_HOST_KEY = "payNewHost";
	
	public static final String NEW_PAYMENT_HOST = "https://payapi.paysdk.example/";
	public static final String BACKUP_HOSTS = "backupHosts";
	public static final String One_Hour = "Hour";	
	
	public static final String One_Day = "Day";	
	public static final String One_Minute = "Minute";	
	public static final String One_Week = "Week";

	public static final String SEND_RESULT_KEY = "sendresult";
	
	/**
	 * These resource ids are the fallback texts of the message readers below; for example,
	 * getLoadingFail falls back to LOADING_FAIL.
	 */
	public final static int LOADING_YEMIAN = R.string.msg_loading_data;
		
	public final static int LOADING_ALERT = R.string.msg_loading_please_wait;
	
	public final static int SEND_RESULT = R.string.msg_pay_sms_success;
	
	public final static int LOADING_FAIL = R.string.msg_loading_failed_try_again;
	
	public final static int WEIXIN_ALERT = R.string.msg_warm_hint;
	
	public final static int LESSPARAM = R.string.msg_params_incomplete;
	
	public final static int PAYMENTFAIL = R.string.msg_pay_failed;
	
	public final static int PAYMENTSUCCESS = R.string.msg_pay_succeed;
	
	public final static int PARAMFORMATERROR = R.string.msg_param_format_invalid;

	public final static int PAYMENTCHANNELERROR = R.string.msg_pmode_unsupported;

	public final static int NO_NETWORK = R.string.msg_network_unavailable;
	
	public static final String H5CACHE = "yes";

	
	
	public static String getPayOldHost(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = OLD_PAYMENT_HOST;
		}
		return pointStr;
	}

	public static String getOrientation(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = ORIENTATION_VALUE;
		}
		return pointStr;
	}
	
	public static String getSendResult(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(SEND_RESULT);
		}
		return pointStr;
	}
	
	/**
	 * Unlike the other readers, trims its result, so a stored " yes " comes back as "yes".
	 */
	public static String getTimeStamp(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = TIMESTAMP;
		}
		return pointStr.trim();
	}
	
	/**
	 * Resolution order: the global PAY_CN_HOST as it is; then a non-empty payCnHost in
	 * parameterMap, with "/" appended if missing; then NEW_PAYMENT_HOST.
	 */
	public static String getPayApiCnHost(Context context, String key, HashMap<String, String> parameterMap) {
		if(PAY_CN_HOST != null){
			return PAY_CN_HOST;
		}
		if(parameterMap != null && parameterMap.containsKey(KEY_PAY_CN_HOST)){
			String payCnHost = parameterMap.get(KEY_PAY_CN_HOST);
			if(!TextUtils.isEmpty(payCnHost)){
				if (!payCnHost.endsWith("/")) {
					payCnHost += "/";
				}
				return payCnHost;
			}
		}
		return NEW_PAYMENT_HOST;
	}
	
	/**
	 * Normalises the chosen host to end with "/". Returns NEW_PAYMENT_HOST when the value is
	 * empty, or when orderParams is null and the resulting exception is caught.
	 */
	public static String getPayApiCnHostFromCurrentParams() {
		String pointStr;
		try{
			// The host from initUnipay lives in PAY_CN_HOST; a host switched to lives in the order params.
			pointStr= orderParams.containsKey(KEY_PAY_CN_HOST) ? orderParams.get(KEY_PAY_CN_HOST).toString() : PAY_CN_HOST;
			if(!TextUtils.isEmpty(pointStr)){
				if (!pointStr.endsWith("/")) {
					pointStr += "/";
				}
			}else{
				pointStr = NEW_PAYMENT_HOST;
			}
		}catch(Exception e){
			pointStr = NEW_PAYMENT_HOST;
		}
		return pointStr;
	}
	
	public static String getFlashPayUrl(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = FIRST_SEND_URL;
		}
		return pointStr;
	}
	
	public static String getLoadingFail(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(LOADING_FAIL);
		}
		return pointStr;
	}
	
	public static String getH5cache(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = H5CACHE;
		}
		return pointStr;
	}
	
	public static String getLessParam(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(LESSPARAM);
		}
		return pointStr;
	}
	public static String getPaymentFail(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(PAYMENTFAIL);
		}
		return pointStr;
	}
	
	public static String getPaymentSuccess(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(PAYMENTSUCCESS);
		}
		return pointStr;
	}
	
	public static String getParamFormatError(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(PARAMFORMATERROR);
		}
		return pointStr;
	}
	
	public static String getPaymentchannelError(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(PAYMENTCHANNELERROR);
		}
		return pointStr;
	}
	
	public static String getWeixinAlert(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(WEIXIN_ALERT);
		}
		return pointStr;
	}
	
	
	public static String getYeMianAlert(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(LOADING_YEMIAN);
		}
		return pointStr;
	}
	
	public static String getLoadingAlert(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(LOADING_ALERT);
		}
		return pointStr;
	}
	
	public static String getNetAlert(Context context, String key) {
		String pointStr = getPayConfiInfo(context, key);
		if (TextUtils.isEmpty(pointStr)) {
			pointStr = context.getString(NO_NETWORK);
		}
		return pointStr;
	}
	
	/**
	 * Every getX reader above calls this, so a change to how values are read here changes when all
	 * of their fallbacks apply.
	 */
	public static String getPayConfiInfo(Context context, String key) {
		return (String) BUtility.getValue(context, key, String.class);
	}	
	
	/**
	 * Stores every top-level key of the JSON object as a string in the web_payconfig preferences;
	 * org.json's getString turns numbers and nested values into their text. A null or empty
	 * jsonString does nothing.
	 */
	public static void initPayConfig(Context context, String jsonString) {
		if (!TextUtils.isEmpty(jsonString)) {
			SharedPreferences preferences = context.getSharedPreferences(PAY_CONFIG_WEB, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			JSONObject resultJson = null;
			try {
				if (!TextUtils.isEmpty(jsonString)) {
					resultJson = new JSONObject(jsonString);
					Iterator<String> iterator = resultJson.keys();
					while (iterator.hasNext()) {
						String nameJsonStr = iterator.next();
						String valueJsonStr = resultJson.getString(nameJsonStr);
						BDebug.d("BConstant", nameJsonStr+"    "+valueJsonStr);
						editor.putString(nameJsonStr, valueJsonStr);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after a parse error, so any entries put before the failure are still
			// saved. commit() writes synchronously.
			editor.commit();
		}
		
	}
	
	
	/**
	 * Fixed pay-channel list handed to BUtility.getPayList, independent of any stored config.
	 */
	public static List<PayModel> getInitConfig(Context context) {
		String staticConfig = "[{pmode:'12', payName:'checkout', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'checkout', showVaule:''},{pmode:'197', payName:'SMS Payment', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'fantisms', showVaule:''},{pmode:'239', payName:'Fortumo', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'fortumo', showVaule:''},{pmode:'11', payName:'mycard', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'mycard', showVaule:''}]";
		
		return BUtility.getPayList(context, staticConfig);
		
	}
	
	/**
	 * Returns true only when the stored payMoney string contains a token built from the order's
	 * amount and ptype. Example: amt "6" and ptype "2" give "_6.0|2_". Locale.US keeps the decimal
	 * separator a dot. A missing or unparsable amount, or null orderParams, throws inside the try
	 * and yields false.
	 */
	public static boolean isShowSms(Context context) {
		boolean isShow = false;
		try {
			String string = (String) BUtility.getValue(context, PAY_MONEY, String.class);
			BDebug.d(PAY_MONEY, string);
			if (TextUtils.isEmpty(string)) {
				return isShow;
			} 
			float money = Float.parseFloat(orderParams.get(PAY_AMT));
			String price = "_" +  String.format(Locale.US, "%.1f", money)  +  "|" + ((String) orderParams.get(PAY_PTYPE)) + "_";
			BDebug.d(PAY_MONEY, string);
			if (string.contains(price)) {
				isShow = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isShow;
	}
	
	/**
	 * 
	 * @param sid 用户ID
	 * @param appid 应用游戏ID
	 * @param pmode 充值ID
	 */
	public static String getGoodsApiUrl(String sid, String appid, String pmode){
		// A custom goodsApi must keep its %s slots in this order. Extra arguments are ignored, but
		// a template with more than three slots throws MissingFormatArgumentException.
		return String.format(GOODS_API, sid, appid, pmode);
	}	
	
	public static final String LIANTONGWO_URL_KEY = "union_url";
	
	/**  实时通知商品列表变化的监听器 */
	public static ByPayApi.OnGoodsAvailableStatuChangedListener mOnGoodsAvailableStatuChangedListener;

	/**
	 * 传递了一个自定义的獎品格式
	 */
	public static String KEY_GOODS_API = "goodsApi";
	/**
	 * 传递了一个自定义的域名格式
	 */
	public static String KEY_PAY_CN_HOST = "payCnHost";
	
	public static String KEY_FLOW = "flow";

	/**
	 * Does nothing when no listener is registered; otherwise it passes the map to the listener
	 * unchanged.
	 */
	public static void notifyGoodsAvailableStatuChanged(SparseArray<Boolean> statuMap){
		if(mOnGoodsAvailableStatuChangedListener != null){
			mOnGoodsAvailableStatuChangedListener.onGoodsAvailableStatuChanged(statuMap);
		}
	}
}
