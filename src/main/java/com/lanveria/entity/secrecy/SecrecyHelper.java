/*
 * Shows the same asset HTML page as SecrecyActivity, using the same layout and URL rule, but
 * inside a PopupWindow over the game's GL view instead of a separate activity. showSecrecy
 * inflates the layout, configures the WebView, loads the page and shows the popup centred. The
 * back button only dismisses the popup, and the dismiss listener does the cleanup for every way
 * the popup can close.
 */
package com.lanveria.entity.secrecy;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanveria.enginetcp.Game;
import com.telrinor.threecardpokeren_IN.R;

import java.lang.reflect.Method;

public class SecrecyHelper {

	/**
	 * 显示隐私和协议页面
	 * 
	 * @param fileName
	 */

	public static void showSecrecy(String fileName) {
		// Game.mActivity must be set, since it supplies the inflater here and the anchor view at
		// the end.
		View popupWebView = LayoutInflater.from(Game.mActivity).inflate(R.layout.lanveria_secrecy_activity, null);

		final LinearLayout mrootLayout;
		Button mbackbtn;
		final WebView mwebview;
		final PopupWindow mWebviewPopup;
		mrootLayout = (LinearLayout) popupWebView.findViewById(R.id.lanveria_secrecy_rootlayout);
		mbackbtn = (Button) popupWebView.findViewById(R.id.lanveria_secrecy_backbtn);
		mwebview = (WebView) popupWebView.findViewById(R.id.lanveria_secrecy_webview);
		// FILL_PARENT in both directions makes the popup cover the window, and the final true
		// makes it focusable so Back and touches reach it.
		mWebviewPopup = new PopupWindow(popupWebView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// A background drawable is set because older platforms need one for Back and outside
		// touches to dismiss a PopupWindow.
		mWebviewPopup.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
		mwebview.getSettings().setDefaultTextEncodingName("utf-8");
		mwebview.setBackgroundColor(Color.TRANSPARENT);
		try {
			Method method = mwebview.getClass().getMethod("setOverScrollMode", int.class);
			// Reflection keeps this working where the method is absent.
			method.invoke(mwebview, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {
		}
		mwebview.loadUrl("file:///android_asset/html/" + fileName);

		// 返回事件
		mbackbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing triggers the listener below, which frees the WebView.
				mWebviewPopup.dismiss();
			}
		});
		// However the popup closes (this button, Back or a touch outside): detach, then destroy.
		mWebviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mrootLayout.removeView(mwebview);
				mwebview.destroy();
			}
		});
		// The GL view only supplies the window token; Gravity.CENTER with zero offsets places the
		// popup in the middle.
		mWebviewPopup.showAtLocation(Game.mActivity.mGLView, Gravity.CENTER, 0, 0);
	}

}
