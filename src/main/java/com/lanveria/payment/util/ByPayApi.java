/*
 * Static entry points for the host app. init stores basic configuration in BConstant and preloads
 * config; requestGoodsView updates that info and keeps the LanveriaPayDView it gets. The host
 * forwards activity results and destruction through notifyonActivityResult and notifyDestroy. Both
 * go to the kept view while one is held and to the CheckoutPay singleton otherwise.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.SparseArray;

import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.paymode.checkout.CheckoutPay;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.ShoppingViewInterface;

import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * 
 * 类说明： 支付接口
 * 
 * init 用于初始化一些配置项
 * 
 * requestGoodsView 请求商品界面的view
 *
 * notifyonActivityResult 将onActivityResult的结果传给商品界面
 * 
 * notifyDestroy 销毁商品界面
 * 
 */
public class ByPayApi {

    /**
     * 预加载结束时的广播action
     */
    public static final String ACTION_PRELOAD_FINISHED = ByPayApi.class.getName()+".ACTION_PRELOAD_FINISHED";

	/**
	 * Set by requestGoodsView and cleared by notifyDestroy; while it is non-null it receives the
	 * forwarded events instead of CheckoutPay.
	 */
	private static ShoppingViewInterface mLanveriaPayDView;

	/**
     * 请求商品界面的view
     */
    public static ShoppingViewInterface requestGoodsView(final Activity activity,
                                                         ByPayCallback callback,
                                                         NameValuePair...basicInfo) {
        // basicInfo goes to BConstant before the view is obtained.
        ByPayApi.updateBasicInfo(basicInfo);
        mLanveriaPayDView = LanveriaPayDView.getInstance(activity, callback);
        return mLanveriaPayDView;
    }

	public static void notifyDestroy() {
		if (mLanveriaPayDView != null) {
			mLanveriaPayDView.onDestroy();
			// Once cleared, later results and destroy calls go to CheckoutPay until
			// requestGoodsView runs again.
			mLanveriaPayDView = null;
		} else {
			// A checkout paid without the goods view (payDirectly) is released here.
			CheckoutPay.getInstance().onDestroy();
		}
	}

	/**
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void notifyonActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (mLanveriaPayDView != null) {
			mLanveriaPayDView.onActivityResult(requestCode, resultCode, data);
		} else {
			// A checkout paid without the goods view (payDirectly) gets its result here.
			CheckoutPay.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * 更新基础配置信息
     */
    public static void updateBasicInfo(NameValuePair...basicInfo){
        BConstant.updateBasicInfo(basicInfo);
    }

    /**
     * 设置基础信息并预加载配置
     */
    public static void init(android.app.Application app,HashMap<String,String> basicInfo){
        BConstant.setBasicInfo(basicInfo);
        BPayConfigUtil.preLoadConfigInfo(app);

        initPays(app);
    }

    private static void initPays(Application app) {
    }

    public static void setOnGoodsTypeStatuChangedListener(OnGoodsAvailableStatuChangedListener
                                                                  onGoodsAvailableStatuChangedListener){
        // Held in a static BConstant field; each call replaces the previous listener.
        BConstant.mOnGoodsAvailableStatuChangedListener = onGoodsAvailableStatuChangedListener;
    }

    public interface OnGoodsAvailableStatuChangedListener {
        void onGoodsAvailableStatuChanged(SparseArray<Boolean> goodsAvailabelStatu);
    }
}
