/*
 * Connects a payment web page to native Android code: the page calls the @JavascriptInterface
 * methods, and results go back to it by loading "javascript:name(...)" URLs into the host
 * activity's WebView. These methods run on the WebView's bridge thread, so most of them post their
 * work through the Handler given at construction. For HTTP calls, request merges the shared
 * parameters from BConstant with the page's JSON parameters, and SystemRequestTask performs the
 * GET or POST in the background and then calls the page's success or failure callback. State
 * shared across calls includes the global parameter map, a payment proxy created on first use, and
 * the "pay_SharedPreferences" store.
 */
package com.lanveria.payment.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.Operator;
import com.lanveria.payment.util.SimUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SysProcessImpl implements ISysProcess {
    
    /**
     * Host activity: it is the Context for toasts, dialogs and preferences, and its WebView
     * receives every callback; only exit checks it for null.
     */
    private PaymentActivity mPaymentActivity;
    /**
     * Created on the first openSdk call, inside a posted runnable, and reused by every later SDK
     * request.
     */
    private LanveriaPayProxy mLanveriaPayProxy ; // 支付接口代理
    /**
     * Receives every step that touches views, dialogs or activities, because the bridge methods
     * are not called on the thread that owns them.
     */
    private Handler mHandler ;  //  投递到主线程执行
    
    
    public SysProcessImpl(PaymentActivity a  , Handler h ){
        mPaymentActivity = a ;
        mHandler = h  ;
    }
    
    @Override
    @JavascriptInterface
    public void exit() {
         if(mPaymentActivity!=null){
             mPaymentActivity.finish();
         }
        
    }
    

    @Override
    @JavascriptInterface
    public void clearCache() {
        
    }
    
    @Override
    @JavascriptInterface
    public String getParameter(String callBack){
    	// With no parameter map, the page receives the four-letter text null, which it can still
    	// parse as a JSON literal.
    	String result =  "null";
    	
        HashMap<String, String> paraMap = BConstant.getParameterMap();
    	if(paraMap!=null){
    	    // Keys added after conversion replace entries with the same name; orientation,
    	    // aloneType and phoneType are read again from the original paraMap.
    	    HashMap temPara  = BUtility.conversionMap(paraMap);
    	    temPara.put("payConfig", BUtility.getPayConfig(mPaymentActivity));
    	    temPara.put("version_name", BConstant.PAY_VERSION);
    	    temPara.put("payUrl", BConstant.getPayApiCnHostFromCurrentParams());
    	    temPara.put("orientation", paraMap.get("orientation"));
    	    temPara.put("aloneType", paraMap.get("aloneType"));
    	    temPara.put("phoneType", paraMap.get("phoneType"));
    	    // The operator id is turned into text by concatenation, for example 2 becomes "2".
    	    temPara.put("simType", Operator.getCurrentOperator(mPaymentActivity).idInServer + "");
            JSONObject json = new JSONObject(temPara);
            result = json.toString();
            BDebug.d("getParameter", "---------  "+result);
    	}
	    return result;
	}
    
    @Override
    @JavascriptInterface
    public void openSdkWindow(String paymentMode){
    	BDebug.d("openSdkWindow -- 1", paymentMode +" -----  ");
    	// When offline, isNetWork has already shown a toast, and the page gets no callback.
    	if(isNetWork()){
    	    HashMap paramerMap = BUtility.conversionMap(BConstant.getParameterMap());
    	    openSdk(paymentMode, paramerMap);
        }
    }

    @Override
    @JavascriptInterface
    public void openParamSdkWindow(String paymentMode, String jsonParams){
    	BDebug.d("openParamSdkWindow -- 1", jsonParams+" "+paymentMode);
    	if(isNetWork()){
    	    HashMap paramerMap = BUtility.conversionMap(BConstant.getParameterMap());
    	    // The page's JSON entries are added last, so they override base parameters with the
    	    // same key.
    	    paramerMap.putAll( BUtility.jsonToMap(jsonParams) );
     	    openSdk(paymentMode, paramerMap);
        }
    }
    
    private void openSdk(final String pmode , final HashMap paramerMap ){
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Lazy creation on the handler thread, so the proxy is created and used on one
                // thread.
                if(mLanveriaPayProxy==null){
                    mLanveriaPayProxy  = new LanveriaPayProxy(mPaymentActivity);
                }
                mLanveriaPayProxy.requestCommon(pmode, paramerMap, mPaymentActivity);
            }
        });
    }
    
    @Override
    @JavascriptInterface
    public void openNoTitleWebWindow(String paymentMode, String address){
    	BDebug.d("openNoTitleWebWindow  -- 1",  address);
    	if(isNetWork()){
    	    // true marks the no-title variant; openWebWindow and openCompleteWebWindow both pass
    	    // false and behave the same.
    	    startNewActivity( address,  true );
        }
	}
	
    @Override
    @JavascriptInterface
	public void openWebWindow(String paymentMode, String address){
		BDebug.d("openWebWindow  -- 1",  address);
		if(isNetWork()){
		    startNewActivity( address,  false );
        }
	}
    
    @Override
    @JavascriptInterface
    public void openCompleteWebWindow(String paymentMode, String address){
        BDebug.d("openWebWindow  -- 1",  address);
        if(isNetWork()){
            startNewActivity( address,  false );
        }
    }
	
	/**
	 * Opens another PaymentActivity that loads the given address, with request code 0; the
	 * address, the isSimple flag and the orientation travel as intent extras.
	 */
	private void  startNewActivity(final String address  , final boolean isSimple  ){
	    mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Intent intent  = new Intent(mPaymentActivity ,  PaymentActivity.class  );
                intent.putExtra("address", address);
                intent.putExtra("isSimple", isSimple);
                // Concatenating with "" turns a missing orientation into the text "null" rather
                // than a null extra.
                intent.putExtra("orientation", BConstant.getParameterMap().get("orientation") +"" );
                mPaymentActivity.startActivityForResult(intent, 0 );
            }
        });
	}
	
	/**
	 * Returns false after a long toast with the "nonetwork" alert text; callers then skip their
	 * work entirely.
	 */
	private boolean isNetWork(){
        if (!BUtility.getAlertOfNetWork(mPaymentActivity)) {
            String errorMsg = BConstant.getNetAlert(mPaymentActivity, "nonetwork");
            Toast.makeText(mPaymentActivity, errorMsg, Toast.LENGTH_LONG).show();
            return false;
        }
        return true ;
	}
	
    @Override
    @JavascriptInterface
    public void toast(String mes, int time){
        // time goes straight to Toast as its duration, so the page is expected to pass
        // Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
        Toast.makeText(mPaymentActivity, mes, time ).show();
        // Also closes any progress dialog, such as one opened by SystemRequestTask.
        BProgressDialogUtil.closeDialog(mPaymentActivity);
	}

    @Override
    @JavascriptInterface
	public void alert(final String title ,final String message, final String callback){

        BDebug.d("alert",  title +"  "+ message);
        // The OK button calls the page function callback('ok'); Cancel only dismisses, so the page
        // hears nothing in that case.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                new AlertDialog.Builder(mPaymentActivity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPaymentActivity.getWebView().loadUrl("javascript:"+callback+"('ok')");
                    }
                }).show();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void requestGet(String url, String parameter, String callbacks,
            String callbackf , boolean isShowProgress){
        BDebug.d("requestGet",  parameter +"  "+isShowProgress);
        request(url, parameter, callbacks, callbackf, isShowProgress , "get");
    }

    @Override
    @JavascriptInterface
    public void requestPost(String url, String parameter, String callbacks,
            String callbackf , boolean isShowProgress){
        request(url, parameter, callbacks, callbackf,isShowProgress , "post");
    }
    
    @Override
    @JavascriptInterface
    public void requestGetOrder(final String url, final String parameter, final String callbacks,
            final String callbackf , boolean isShowProgress){
        // The createOrder entry is recorded before the request is queued, so it is logged even
        // when the request later fails.
        PayDataUtility.addPayData("createOrder", "", "");
        requestGet( url,  parameter,  callbacks,  callbackf,  isShowProgress);
    }

    @Override
    @JavascriptInterface
    public void requestPostOrder(final String url, final String parameter, final String callbacks,
            final String callbackf , boolean isShowProgress){
        PayDataUtility.addPayData("createOrder", "", "");
        requestPost( url,  parameter,  callbacks,  callbackf,  isShowProgress);
    }
    
    @Override
    @JavascriptInterface
    public void finishOrder(final   String paymentMode ,final  String partyOrderno ){
        // A null mode is stored as "", while partyOrderno is passed through unchanged.
        PayDataUtility.addPayData("finishOrder", paymentMode==null?"":paymentMode, partyOrderno);
    }
    
    /**
     * Shared by requestGet and requestPost; methodType is "get" or "post", and callbacks and
     * callbackf are names of page functions.
     */
    private void request(final String url  ,final  String parameter, final String callbacks,
            final String callbackf , final boolean isShowProgress ,final String methodType){

        BDebug.d("request ",  parameter +"  "+isShowProgress);
        mHandler.post(new Runnable() {
          
            @Override
            public void run() {

                // The network is checked again on the handler thread; when offline, the failure
                // callback gets a "no network" message and no task starts.
                if (!BUtility.getAlertOfNetWork(mPaymentActivity)) {
    	            String urlCall  = "javascript:"+callbackf+"('暂无可用网络连接')";
    	            mPaymentActivity.getWebView().loadUrl( urlCall );
                }else{
                    // Request metadata, kept apart from the HTTP parameters that SystemRequestTask
                    // will send.
                    HashMap requestMap = new HashMap<String, Object>();
                    requestMap.put("reqUrl", url);
                    requestMap.put("reqMethod", methodType);
                    requestMap.put("callbacks", callbacks);
                    requestMap.put("callbackf", callbackf);
                    
                    HashMap paramerMap = new HashMap<String, Object>();
                    // Base fields come from the global parameter map, then device IP, GPS and SIM
                    // fields; the page's JSON keys are applied last and override all of them.
                    paramerMap.put("appid",BConstant.getParameterMap().get("appid")); 
                    paramerMap.put("amt", BConstant.getParameterMap().get("amt"));
                    paramerMap.put("sid", BConstant.getParameterMap().get("sid"));
                    paramerMap.put("ptype", BConstant.getParameterMap().get("ptype"));
                    
                    // trim requires desc to be present in the global map.
                    paramerMap.put("desc", BConstant.getParameterMap().get("desc").trim());
                    paramerMap.put("sitemid", BConstant.getParameterMap().get("sitemid"));
                    paramerMap.put("mid", BConstant.getParameterMap().get("mid"));

                    paramerMap.put("mid", BConstant.getParameterMap().get("mid"));
                    paramerMap.put("productId", BConstant.getParameterMap().get("productId"));

                    paramerMap.put("ip", BUtility.getClientIp(mPaymentActivity));
                    paramerMap.put("gps", BUtility.getGpsInfo(mPaymentActivity));

                    paramerMap.putAll(new SimUtil.SimEntity(mPaymentActivity).parseToParamsMap());
                    
                    try {
                        if(!TextUtils.isEmpty(parameter)) {
                            JSONObject json  = new JSONObject(parameter);
                            Iterator<String> iterator =json.keys();
                            while (iterator.hasNext() ) {
                                String key = iterator.next();
                                // Every value is sent as its string form; for example
                                // {"amt":6,"x":{"a":1}} yields amt "6" and x "{\"a\":1}".
                                paramerMap.put(key, json.get(key).toString());
                            }
                        }
                        requestMap.put("paramerMap", paramerMap);
                        // The task is built here, on the handler thread, so its constructor shows
                        // the dialog there; it reads requestMap from its field, so the execute
                        // argument is an empty array.
                        new SystemRequestTask(isShowProgress,  requestMap).execute(new HashMap[0]);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed parameter JSON sends no request and calls the failure callback
                        // with a fixed message.
                        mPaymentActivity.getWebView().loadUrl("javascript:"+callbackf+"('请求失败!')");
                    }

                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void success(LanveriaPayResultCodes code , final String orderid) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Always reports STATUS_SUCCESS with the given order id, whatever code is passed.
                mPaymentActivity.onPaySuccess(LanveriaPayResultCodes.STATUS_SUCCESS, orderid);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void fail(LanveriaPayResultCodes code , final String error) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Always reports STATUS_FAILURE with the page's error text.
                mPaymentActivity.onPayFailure(LanveriaPayResultCodes.STATUS_FAILURE, error);
            }
        });
    }
    
    @Override
    @JavascriptInterface
    public void onOrderCreated(final String mode,  final String orderid) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Passes the global parameter map along with the order id and payment mode.
                mPaymentActivity.onOrderCreated(orderid , mode , BConstant.getParameterMap());
            }
        });
    }
    
    @Override
    @JavascriptInterface
    public String getLanguage(String callBack) {
        // Returns only the language code, such as "zh" or "en"; callBack is not used.
        return Locale.getDefault().getLanguage();
    }
    
    @Override
    @JavascriptInterface
    public void savePreference(final String key , final  String value ){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is stored when the key or the value is empty, so an empty string cannot
                // be saved; commit writes synchronously.
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
                    SharedPreferences sharePreferences  =  mPaymentActivity.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
                    if(sharePreferences!=null){
                        SharedPreferences.Editor edit = sharePreferences.edit();
                        edit.putString(key, value);
                        edit.commit();
                    }
                }
            }
        });

    }
    
    @Override
    @JavascriptInterface
    public String getPreference(String key ){
        String value  ="";
        // An empty key, or a key that has never been saved, yields "".
        if(!TextUtils.isEmpty(key)  ){
            SharedPreferences sharePreferences  = mPaymentActivity.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
            if(sharePreferences!=null ){
                value = sharePreferences.getString(key, "");
            }
        } 
        return value ; 

    }
    
    @Override
    @JavascriptInterface
    public boolean isWifi( ){
        return BUtility.isWifi(mPaymentActivity );
    }
    
    @Override
    @JavascriptInterface
    public boolean isTelecomPhoneSIM( ){
        boolean result =false ;
        String  simType = SimUtil.getImsi(mPaymentActivity );
        BDebug.d("isTelecomPhoneSIM -- 1",  simType +" -----  ");
        // Matches the IMSI against a fixed prefix; with no IMSI the answer is false.
        if(simType!=null && simType.startsWith("46003")){
            result =true ;
        }
        return result ;
    }
    
    @Override
    @JavascriptInterface
    public boolean isUnicomPhoneSIM( ){
        boolean result =  false ;
        String  simType = SimUtil.getImsi(mPaymentActivity );
        BDebug.d("isUnicomPhoneSIM -- 1",  simType +" -----  ");
        if(simType!=null && simType.startsWith("46001")){
            result =   true  ;
        }
        return result ;
    }
    
    @Override
    @JavascriptInterface
    public boolean isMobilePhoneSIM( ){
        boolean result =  false ;
        
        String  simType = SimUtil.getImsi(mPaymentActivity );
        BDebug.d("isMobilePhoneSIM -- 1",  simType +" -----  ");
        // Either of two prefixes counts as a match here.
        if(simType!=null && ( simType.startsWith("46000")||simType.startsWith("46002") ) ){
            result =  true ;
        }
        return result ;
    }
    
    @Override
    @JavascriptInterface
    public boolean isSimExsits( ){
        try {
            // Any exception while checking is logged and reported as no SIM.
            return SimUtil.isSimExists(mPaymentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false ; 
    }
    
    
    @Override
    @JavascriptInterface
    public  void hideTitleBar( ){
        BDebug.d("hideTitleBar",  " hideTitleBar");
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mPaymentActivity.hideTitleBar();
            }
        });
    }
    
    /**
     * Turns response text into a JavaScript literal for the callback argument, traced as follows:
     * {"a":1} stays object text, "hi" in quotes becomes a quoted string, 42 stays 42, and true or
     * null stay bare; text that fails to parse is quoted as a whole.
     */
    private static String toScriptValue(String text) {
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
                return String.valueOf(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(text);
    }

    @Override
    @JavascriptInterface
    public  void initPayConfig( final String jsonConfig ){
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // Posted so the config is applied on the handler thread, in order with other
                // posted work.
                BConstant.initPayConfig(mPaymentActivity, jsonConfig);
            }
        });
    }
    
    /**
     * Runs one HTTP request off the UI thread, then, on the UI thread, loads the success or
     * failure callback URL into the WebView.
     */
    class SystemRequestTask extends AsyncTask<HashMap<String, Object>, Integer, HashMap<String, Object>> {
        private HashMap<String, Object> requestMap;
        private boolean isShowProgress;
        public SystemRequestTask(boolean isShowProgress  , HashMap<String, Object> map) {
            this.isShowProgress =  isShowProgress;
            this.requestMap = map;
            // Showing the dialog in the constructor means it is on screen before doInBackground
            // starts.
            if(this.isShowProgress){
                BProgressDialogUtil.showDialog(mPaymentActivity, BConstant.getLoadingAlert(mPaymentActivity, "loadalert"));
            }
        }

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
            
            HashMap<String, Object> resultMap;
            String url = (String) requestMap.get("reqUrl");
            // Only a method of "get", after trimming, uses GET; any other value, including "post",
            // falls through to POST.
            if ("get".equals(((String) requestMap.get("reqMethod")).trim())) {
                resultMap = BHttpRequest.requestNewGet(mPaymentActivity, url, (HashMap) requestMap.get("paramerMap"));
            } else {
                resultMap = BHttpRequest.requestPost(mPaymentActivity, url,(HashMap) requestMap.get("paramerMap"));
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> returnMap) {
            super.onPostExecute(returnMap);
            // The dialog is closed even when the task was cancelled or no dialog was shown.
            BProgressDialogUtil.closeDialog(mPaymentActivity) ;   
            if (!isCancelled()) {
                // The HTTP helper's map must hold an Integer under "code" and a non-null "result",
                // since both are read without checks.
                int responseCode = (Integer) returnMap.get("code");
                BDebug.d("onPostExecute ",  returnMap.get("result").toString()+"   "+responseCode);
                String urlCall ;
                // Only 200 reaches the success callback, e.g. a body {"ok":1} becomes
                // javascript:cb({"ok":1}); any other code calls the failure callback with a fixed
                // message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    urlCall  = "javascript:"+requestMap.get("callbacks").toString()+"("+toScriptValue(returnMap.get("result").toString())+")";
                } else {
                    urlCall  = "javascript:"+requestMap.get("callbackf")+"('请求失败!')";
                }
                BDebug.d("callback_url ",  urlCall);
                mPaymentActivity.getWebView().loadUrl(urlCall);
            }
        }
    }

}
