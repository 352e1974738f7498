/*
 * Abstract base for a payment content view that inflates a layout and relays payment results. The
 * constructor inflates the given layout resource and looks up its BtnOK button. Subclasses supply
 * init, setListener, initUI, changeType and the goods-list callback. Each success or failure
 * re-enables the buy button on the UI thread and is then passed on to the callback given at
 * construction; order creation is passed on directly.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanveria.payment.R;
import com.lanveria.payment.goods.Goods;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.util.Callback;

import java.util.HashMap;
import java.util.List;

public abstract class DynamicInflateView implements Callback<List<Goods>>, ByPayCallback {
	
	private Context mContext;
	
	protected View content;
	protected View buyButton;
	
	private ByPayCallback mLanveriaPayResultCallback;
	
	public DynamicInflateView(){}
	
	public DynamicInflateView(Context con,int resId,ByPayCallback callBack){
		mContext = con;
		mLanveriaPayResultCallback = callBack;
		content = ((LayoutInflater) mContext.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null, false);
		buyButton = content.findViewById(R.id.BtnOK);
	}
	
	public View getContentView(){
		// Without an inflated layout, an empty placeholder View is created on the first call and
		// kept for later calls.
		if(content == null){
			content = new View(mContext);
		}
		return content;
	}
	
	public abstract void init();
	public abstract void setListener();
	public abstract void initUI();
	public abstract void changeType(int type);   //     0:钻石；1:多美币

	/**
	 * View changes must run on the UI thread, so the button is re-enabled through runOnUiThread;
	 * this needs mContext to be an Activity.
	 */
	@Override
	public void onPaySuccess(LanveriaPayResultCodes code, String msg) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyButton.setEnabled(true);
			}});
		mLanveriaPayResultCallback.onPaySuccess(code, msg);
	}

	@Override
	public void onPayFailure(LanveriaPayResultCodes code, String msg) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				buyButton.setEnabled(true);
				
			}
		});
		mLanveriaPayResultCallback.onPayFailure(code, msg);
	}

	@Override
	public void onOrderCreated(String orderId, String pmode,HashMap<?, ?> paramsMap) {
		mLanveriaPayResultCallback.onOrderCreated(orderId, pmode, paramsMap);
	}
	
}
