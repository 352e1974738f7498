/*
 * Static bridge between the game's Lua side and the payment library. initUnipay turns a Lua JSON
 * config into the parameter map for ByPayApi.init, while onActivityResult and onDestroy forward
 * activity events to the library. Two pay paths share one static callback: startIapGoogleCheckout
 * pays through checkout directly, and showPayScene opens the goods list in a popup over the game's
 * GL view. On success that callback unpacks a Google Play purchase into a googlecheckout event for
 * Lua; both paths show a toast for the outcome.
 */
package com.lanveria.entity.unipay;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.enginetcp.TCPApplication;
import com.lanveria.payment.model.PayModelEnum;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.ByPayApi;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.view.ShoppingViewInterface;
import com.lanveria.util.JsonUtil;
import com.telrinor.threecardpokeren_IN.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UniPayHelper {

	/**
	 * Expects a JSON object with sid, appid, sitemid, mid and payCnHost; if any of these is empty,
	 * or the text fails to parse, it returns without initializing the library.
	 */
	public static void initUnipay(String jsonstr){
		if(jsonstr != ""){
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				if(null != jsonObject){
					// optString returns "" for an absent key, so a missing field takes the same
					// path as an empty one.
					String sid = jsonObject.optString("sid");
					String appid = jsonObject.optString("appid");
					String sitemid = jsonObject.optString("sitemid");
					String mid = jsonObject.optString("mid");
					String isFirstPay = jsonObject.optString("isFirstPay");
					String gameVersion = jsonObject.optString("gameVersion");
					String payCnHost = jsonObject.optString("payCnHost");
					String isPrintLog = jsonObject.optString("isPrintLog");
					String useDebugApi = jsonObject.optString("useDebugApi");
					String debugOperator = jsonObject.optString("debugOperator");
					String goodsApi = jsonObject.optString("goodsApi");
					if(null == sid || sid.equals("")){
						return;
					}
					if(null == appid || appid.equals("")){
						return;
					}
					if(null == sitemid || sitemid.equals("")){
						return;
					}
					if(null == mid || mid.equals("")){
						return;
					}
					if(null == payCnHost || payCnHost.equals("")){
						return;
					}
					if(null == goodsApi || goodsApi.equals("")){
						// An empty goodsApi falls back to a built-in URL template whose three %s
						// slots sit under the sid, appid and pmode query names.
						goodsApi = "http://pay.vendor.example/get_product_api.php?sid=%s&appid=%s&pmode=%s";
					}
	            	HashMap<String, String> params = new HashMap<String, String>();
	                params.put("sid", sid);
	                params.put("appid", appid);
	                params.put("sitemid", sitemid);
	                params.put("mid", mid);
	                // isFirstPay and gameVersion are passed even when empty, unlike the debug
	                // options below.
	                params.put("isFirstPay", isFirstPay);
	                params.put("gameVersion", gameVersion);
	                params.put("payCnHost", payCnHost);
	                params.put("goodsApi", goodsApi);
	                // Debug options are added only when switched on: isPrintLog and useDebugApi
	                // only as "1", debugOperator only when non-empty, so isPrintLog "0" leaves
	                // that key out entirely.
	                if(isPrintLog.equals("1")){
	                	params.put("isPrintLog", isPrintLog);
	                }
	                if(useDebugApi.equals("1")){
	                	params.put("useDebugApi", useDebugApi);
	                }
	                if(!debugOperator.equals("")){
	                	params.put("debugOperator", debugOperator);
	                }
	                // Initialized with the application instance from TCPApplication rather than an
	                // activity.
	                ByPayApi.init(TCPApplication.getInstance(), params);
				}
			} catch (JSONException e) {
			}catch (Exception e) {
			}
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the host activity's results to the library unchanged.
		ByPayApi.notifyonActivityResult(requestCode, resultCode, data);
	}
	
	public static void onDestroy(){
        //销毁所有缓存
        ByPayApi.notifyDestroy();
	}

	/**
	 * Google checkout asked by Lua (1035): jsonstr is the goods (amt, pmode, ptype, desc,
	 * productId), paid through the goods screen's checkout without showing the screen. Lua hears
	 * googlecheckout as the goods screen reports it, and a failure when the purchase fails.
	 */
	public static void startIapGoogleCheckout(String jsonstr) {
		// Wraps the shared callback: success and order creation pass straight through, so a
		// completed purchase reaches Lua via mCallback, while failure additionally sends
		// luaCallEventFail for googlecheckout on the Lua thread.
		ByPayCallback callback = new ByPayCallback() {
			@Override
			public void onPaySuccess(LanveriaPayResultCodes resultCode, String resultData) {
				mCallback.onPaySuccess(resultCode, resultData);
			}

			@Override
			public void onPayFailure(LanveriaPayResultCodes resultCode, String errorMsg) {
				mCallback.onPayFailure(resultCode, errorMsg);
				Game.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEventFail("googlecheckout", null);
					}
				});
			}

			@Override
			public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
				mCallback.onOrderCreated(orderId, pmode, paramsMap);
			}
		};
		// The pay flow the goods screen gives, which checkBasicInfo asks for.
		ByPayApi.updateBasicInfo(new BasicNameValuePair("flow", "0"));
		// The checkout singleton gets this wrapper callback and runs onCreate before payDirectly,
		// so the purchase result comes back through the wrapper.
		CheckoutPay checkout = CheckoutPay.getInstance();
		checkout.init(Game.mActivity, callback);
		checkout.onCreate();
		// The Lua JSON becomes a map for the pay call, and PayModelEnum.CHECKOUT selects the
		// checkout pay mode.
		LanveriaPayUtil.payDirectly(Game.mActivity, BUtility.jsonToMap(jsonstr), PayModelEnum.CHECKOUT, callback);
	}

    /**
     * Reports a pay result of the goods screen and of Lua's Google checkout: a Google Play purchase
     * reaches Lua as googlecheckout, and a toast tells the outcome.
     */
    private static final ByPayCallback mCallback = new ByPayCallback() {
            @Override
            public void onPaySuccess(LanveriaPayResultCodes resultCode, final String resultData) {
            	// resultData is read as purchase data and signature joined by
            	// -INAPP_PURCHASE_DATA-; e.g. "{...}-INAPP_PURCHASE_DATA-sig" splits into "{...}"
            	// and "sig". With no separator, or nothing after it (split drops trailing empty
            	// parts), one part remains and no Lua event is sent.
            	Log.v("UniPayHelper --- onActivityResult", "onPaySuccess" + resultData);
            	if(resultData != null && resultData != ""){	    	
		        	String[] msgArr = resultData.split("-INAPP_PURCHASE_DATA-");
		        	if(msgArr.length > 1){
		        		final String originalData = msgArr[0];
		        		String dataSignature = msgArr[1];
		        		final String clientVerify = "1";
		        		if(originalData != null && dataSignature != null) {
		                	// The purchase data is Base64-encoded with NO_WRAP, so no line breaks,
		                	// from its bytes in the platform default charset; the raw text also
		                	// goes in as originalData.
		                	String base64SignedData = Base64.encodeToString(originalData.getBytes(),Base64.NO_WRAP);
		                	String codeStr = "1";
		                	Map<String, String> jsonResult = new HashMap<String, String>();
		                	// codeStr and clientVerify are fixed at "1"; the map is serialized
		                	// once with JsonUtil, and that string is both logged and sent.
		                	jsonResult.put("codeStr", codeStr);
		                	jsonResult.put("base64SignedData", base64SignedData);
		                	jsonResult.put("dataSignature", dataSignature);
		                	jsonResult.put("clientVerify", clientVerify);
		                	jsonResult.put("originalData", originalData);
		                	final JsonUtil util = new JsonUtil(jsonResult);
							Log.i("UniPayHelper --- onActivityResult","purchaseDataAndSignature:"+ util.toString());
		                	// Posted to the Lua thread so Lua receives googlecheckout with the
		                	// JSON payload there.
		                	Game.mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									HandlerManager.getHandlerManager().luaCallEvent("googlecheckout",util.toString());
								}
							});
		        		}
		        	}
            	}
            	
                // 一般需要显示一下支付成功信息
                Game.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This toast shows for every success, whether or not a Lua event was sent.
                        Toast.makeText(Game.mActivity, R.string.unipay_success, Toast.LENGTH_SHORT).show();
                    }
                });
            
            }

            @Override
            public void onPayFailure(LanveriaPayResultCodes resultCode, final String errorMsg) {
                // Shows a toast and prints a stack trace through BDebug on the UI thread; a
                // failure from the goods popup sends nothing to Lua, only the checkout wrapper
                // does.
                Game.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Game.mActivity, R.string.unipay_fail, Toast.LENGTH_SHORT).show();
                        BDebug.printStackTrace();
                    }
                });

            }

            @Override
            public void onOrderCreated(String orderId, String pmode,
                                       HashMap<?, ?> paramsMap) {
                // 下订单成功
                Game.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	
                    }
                });

            }
        };

    public static void showPayScene() {
        // Inflates the same unipay_scene layout the activity uses; the popup is full screen and
        // focusable (last constructor argument), so it takes key input such as back.
        View unipaySceneView = LayoutInflater.from(Game.mActivity).inflate(R.layout.unipay_scene, null);
        final PopupWindow mUniPayPopup = new PopupWindow(unipaySceneView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mUniPayPopup.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // Dismissal by any route releases the library caches, matching the activity's onDestroy.
        mUniPayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	//销毁所有缓存
            	ByPayApi.notifyDestroy();
            }
        });

        // A new goods view is requested each time the popup is opened.
        final ShoppingViewInterface mShoppingViewInterface = ByPayApi.requestGoodsView(Game.mActivity, mCallback, new BasicNameValuePair(
                "flow", "0"));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ViewGroup shoppingViewParent = (ViewGroup) unipaySceneView.findViewById(R.id.parent_shopping_view);
        // Attached to this popup's own parent_shopping_view, not the activity's.
        shoppingViewParent.addView(mShoppingViewInterface.getView(), params);

        // Declared final so the click listener and the availability listener below can capture
        // this popup's button.
        final Button btnGameCoin = (Button) unipaySceneView.findViewById(R.id.btn_game_coin);
        btnGameCoin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShoppingViewInterface.setFilter(0);
            }
        });
        
		final Button btnLanveriaCoin = (Button) unipaySceneView.findViewById(R.id.btn_lanveria_coin);				
		// Hidden as in the activity, while filter 1 stays wired.
		btnLanveriaCoin.setVisibility(View.GONE);		
		btnLanveriaCoin.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mShoppingViewInterface.setFilter(1);
					}
				});
		
		ImageButton btnBack = (ImageButton) unipaySceneView.findViewById(R.id.unipay_cancel_button);
	    btnBack.setOnClickListener(new android.view.View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	// Dismissing here also triggers the cache release in the dismiss listener.
            	mUniPayPopup.dismiss();
            }
        });
	    
		// 获取某个商品是否可用
		ByPayApi.setOnGoodsTypeStatuChangedListener(new ByPayApi.OnGoodsAvailableStatuChangedListener() {
					
					@Override
					public void onGoodsAvailableStatuChanged(SparseArray<Boolean> available) {
						// Enables this popup's filter buttons by availability keys 0 and 1; the
						// activity registers through the same setter for its own buttons.
						btnGameCoin.setEnabled(available.get(0));
						btnLanveriaCoin.setEnabled(available.get(1));
					}
		});

		// Shown centered over the game's GL view with zero offsets; since the popup fills the
		// screen, the anchor view only supplies the window to attach to.
		mUniPayPopup.showAtLocation(Game.mActivity.mGLView, Gravity.CENTER, 0, 0);
    }
}
