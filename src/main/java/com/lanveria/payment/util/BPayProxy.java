/*
 * Starts a payment in one of two ways: an SDK-mode request through LanveriaPayProxy, sent only
 * when the network check passes, or a web page loaded into an embedded web view that takes the
 * place of the goods view in the LanveriaPayDView instance.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.view.LanveriaPayDView;
import com.lanveria.payment.view.ByEmbedWebView;

import java.util.HashMap;

public class BPayProxy {

	static final String tag = BPayProxy.class.getSimpleName();

	/**
	 * @param pmode
	 * @param parameterMap
	 * @param iPayCallback
	 */
	public void openSdkWindow(Context context, String pmode, HashMap parameterMap,
			ByPayCallback iPayCallback) {
		BDebug.d("openSdkWindow -- ", " " + pmode);
		// Without a network, isNetWork shows a toast and no request is sent; the callback is not
		// called here.
		if (isNetWork(context)) {
			new LanveriaPayProxy(context).requestCommon(pmode, parameterMap, iPayCallback);

		}
	}

	private boolean isNetWork(Context context) {
		boolean re = true;
		if (!BUtility.getAlertOfNetWork(context)) { // toast no network message
			String msg = BConstant.getNetAlert(context, "nonetwork");
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			re = false;
		}
		return re;
	}

	/**
	 * @param address
	 */
	public void openWebWindow(Context context, String address) {
		LanveriaPayDView rootView = LanveriaPayDView.getInstance(null, null);
		ByEmbedWebView webView = new ByEmbedWebView(context, rootView);
		webView.loadUrl(address);
		// The web view becomes the goods view of rootView, so the page shows inside that view.
		rootView.changeGoodsView(webView);
		Toast.makeText(context, R.string.msg_loading_pay_webpage, Toast.LENGTH_LONG).show();
		webView.requestFocus(View.FOCUS_DOWN);
	}
}
