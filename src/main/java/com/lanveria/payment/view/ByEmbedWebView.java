/*
 * WebView for an embedded payment page that keeps link navigation inside itself and turns the back
 * key into page-history navigation. Back presses reach its own key listener and are debounced.
 * Each accepted press either steps back in history or, with no history left, asks the owning
 * LanveriaPayDView to show its goods list again. Focus is requested on attach and on touch so that
 * key events keep reaching the listener.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.payment.util.BDebug;

public class ByEmbedWebView extends WebView implements View.OnKeyListener, View.OnTouchListener {

	static final String tag=ByEmbedWebView.class.getSimpleName();
	
	public static final long MIN_CLICK_BACK_INTERVAL = 500;
	
	private long lastClickBackKeyTime=0;
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled=false;
		// Only the first ACTION_DOWN of a press counts. A press within 500 ms of the last accepted
		// one returns false and stays unconsumed; lastClickBackKeyTime starts at 0, so the first
		// press always passes.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){
			Log.d(tag, "onKeyDown: KeyEvent.KEYCODE_BACK  "+System.currentTimeMillis());
			long clickTime=System.currentTimeMillis();
			// 过滤间隔小于MIN_CLICK_BACK_INTERVAL的重复返回事件
			if(clickTime-lastClickBackKeyTime>=MIN_CLICK_BACK_INTERVAL){
				lastClickBackKeyTime=clickTime;
				handleKeyDown();
				handled=true;
			}
		}
		return handled;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus(View.FOCUS_DOWN);
	}

	private void handleKeyDown() {
		// The view must be created with an Activity context, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) this.getContext();
		BDebug.d(tag, "Activity is alive: "+((!activity.isDestroyed() && !activity.isFinishing())));
		if (this.canGoBack()) {
			this.goBack();
		} else {
			try {
				owner.restoreGoodsView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		// Returning false lets the WebView go on handling the touch itself after focus is taken.
		return false;
	}

	
	LanveriaPayDView owner;
	
	public ByEmbedWebView(Context context,LanveriaPayDView owner) {
		super(context);
		this.owner=owner;
		this.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link in this view rather
				// than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		setOnKeyListener(this);
		setOnTouchListener(this);
	}

}
