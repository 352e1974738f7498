/*
 * Hosts a single embedded WebView over the Game activity, driven by JSON strings from Lua and
 * reporting back to Lua through HandlerManager events. newWebView builds the view inside two
 * nested RelativeLayouts, where the inner layout's padding sets its position and size, and delView
 * tears both down again. The WebView, the layouts, the loading dialog and isLoadPageFinished are
 * shared state: page-load callbacks flip the flag and the dialog, and callActJSRenderMethod pushes
 * data into the page only once loading has finished. Page script talks back through the ActWorker
 * interface, whose calls are forwarded to the Lua thread.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.telrinor.threecardpokeren_IN.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebView {

	/**
	 * Static and shared through the single instance; delView destroys it and sets it to null.
	 */
	private static WebView mWebView = null;
	public static int mScreenWidth;
	public static int mScreenHeight;
	private RelativeLayout mOutterLayout;
	private RelativeLayout mInnerLayout;
	ProgressDialog progressBar;
	private boolean isLoadPageFinished = false;

	/**
	 * Page script is called as renderCall('<escaped text>') by wrapping these two strings around
	 * the escaped text.
	 */
	private static final String JS_CALLBACK_METHOD_PRE = "javascript:renderCall('";
	private static final String JS_CALLBACK_METHOD_POST = "')";

	public static String lanveriaSchemes="lanveria://ddz/";
	/**
	 * Lazily creates the one instance; the constructor reads the screen size from Game.mActivity,
	 * so that activity must already exist.
	 */
	public static EmbedWebView getInstance() {
		if (instance == null) {
			instance = new EmbedWebView();
		}
		return instance;
	}

	/**
	 * Tears down any current view before dropping the instance, so the next getInstance starts
	 * fresh.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.delView(null);
		}
		instance = null;
	}

	private EmbedWebView() {
		init(Game.mActivity);
		mActWorker = new ActWorker();
	}

	private static EmbedWebView instance = null;

	/**
	 * The screen size is recorded here and used by every padding calculation.
	 */
	public void init(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/**
	 * 创建webView 参数是 "x"= x "y"= y "width"= width "height"=height
	 * "url"=url "tip"="" 加載小菊花時的文字；
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void newWebView(String data) {
		int x;
		int y;
		int width;
		int height;
		String url;
		String tip;
		try {
			// x, y, width, url and tip are required. A missing key or bad JSON returns before
			// delView runs, leaving any current view untouched. height may be omitted and then
			// reads -1.
			JSONObject jsonResult = new JSONObject(data);
			x = jsonResult.getInt("x");
			y = jsonResult.getInt("y");
			width = jsonResult.getInt("width");
			height = jsonResult.optInt("height", -1);
			url = jsonResult.getString("url");
			tip = jsonResult.getString("tip");
		} catch (JSONException e) {
			return;
		}

		delView(null);
		// Back is routed to the game's GL view when it exists, so the game decides what back does
		// rather than the page history.
		mWebView = new WebView(Game.mActivity) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && Game.mActivity.mGLView != null) {
					Game.mActivity.mGLView.onKeyDown(keyCode, event);
					ret = true;
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
			}
		};
		mWebView.setId(R.id.id_embed_webview);

		mInnerLayout = new RelativeLayout(Game.mActivity);
		mInnerLayout.setId(R.id.id_embed_webview_innerlayout);
		mInnerLayout.addView(mWebView);

		// Padding turns screen coordinates into a size: e.g. on a 1280-wide screen, x=100 and
		// width=600 give right padding 1280-600-100=580. With height -1 the bottom padding is 0,
		// so the view runs to the bottom of the screen.
		if (height == -1) {
			mInnerLayout.setPadding(x, y, mScreenWidth - width - x, 0);
		} else {
			mInnerLayout.setPadding(x, y, mScreenWidth - width - x,
					mScreenHeight - height - y);
		}

		mOutterLayout = new RelativeLayout(Game.mActivity);
		mOutterLayout.setId(R.id.id_embed_webview_outterlayout);
		mOutterLayout.addView(mInnerLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Added on top of the activity's content; removeAddedLayouts later removes this same outer
		// layout from android.R.id.content.
		Game.mActivity.addContentView(mOutterLayout, lp);

		// 关闭越界滚动效果
		try {
			// Called through reflection with every failure ignored, so the view still works where
			// the method is absent.
			Method method = mWebView.getClass().getMethod("setOverScrollMode",
					int.class);
			method.invoke(mWebView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}

		progressBar = new ProgressDialog(Game.mActivity);
		// A blank or whitespace-only tip falls back to the default loading string.
		if (tip == null || tip.trim().equals("")) {
			tip = Game.mActivity.getString(R.string.embed_webview_loading);
		}
		progressBar.setMessage(tip);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				// Setting the flag lets callActJSRenderMethod start sending to this page.
				isLoadPageFinished = true;
				if (view.getVisibility() == View.VISIBLE) {
					view.requestFocus();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
				// Each new navigation clears the flag, so render calls wait for the new page to
				// finish.
				isLoadPageFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();
				// Loading an empty URL drops the failed page before the toast reports the failure.
				mWebView.loadUrl("");
				Toast.makeText(
						Game.mActivity,
						Game.mActivity
								.getString(R.string.embed_webview_load_activity_failed),
						Toast.LENGTH_SHORT).show();
			}

			// 非 lanveria 协议的链接在当前 WebView 中加载
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// URLs that do not begin with lanveriaSchemes load in this view and return true;
				// URLs that begin with it return false, leaving them to the WebView's default
				// handling.
				if (url.indexOf(lanveriaSchemes)!=0) {
					view.loadUrl(url);
					isLoadPageFinished = false;
					ret = true;
				}
				return ret;
			}

		});

		setActJSInterface();// 设置JS接口
		setCustomWebChromeClient();

		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);

	}

	/**
	 * 改变webView 的位置和大小
	 */
	public void changeWebViewPosAndSize(int x, int y, int width, int height) {
		// Uses the same padding rule as newWebView but always sets the bottom padding; newWebView
		// must already have built the layouts.
		mInnerLayout.setPadding(x, y, mScreenWidth - width - x, mScreenHeight - height - y);
	}

	/**
	 * Switches the given view to a software layer through reflection; any failure, including the
	 * method being absent, is ignored.
	 */
	public static void setLayerType(WebView webView) {
		try {
			Method method = WebView.class.getMethod("setLayerType", int.class,
					Paint.class);
			if (method != null) {
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 隐藏并删除 webView
	 */
	public void delView(String data) {
		// data is not read. The flag and mWebView are reset even when there was no view, so
		// calling it again changes nothing more.
		hideLoading();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			removeAddedLayouts();
			mWebView.destroy();
		}
		isLoadPageFinished = false;
		mWebView = null;
	}

	/**
	 * 删除加入的两个RelativeLayout
	 */
	private void removeAddedLayouts() {
		// If anything here throws, the failure is ignored and the layout fields keep their old
		// values.
		try {
			FrameLayout framelayout = (FrameLayout) Game.mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content);
			framelayout.removeView(mOutterLayout);
			mOutterLayout = null;
			mInnerLayout = null;
		} catch (Exception e) {
		}

	}

	/**
	 * 设置 webView 的URL 参数为 "url"
	 */
	public void setWebViewUrl(String data) {
		String url = null;
		try {
			JSONObject jsonResult = new JSONObject(data);
			url = jsonResult.getString("url");
		} catch (JSONException e) {
		}

		// Without a current view the URL is dropped; a view hidden by hideView is made visible
		// again.
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * return true 表示可以back
	 */
	public boolean canGoBackWebView() {
		if (mWebView != null && mWebView.canGoBack()) {
			return true;
		}
		return false;
	}

	/**
	 * Set before the runnable is posted and read inside it on the Lua thread.
	 */
	boolean wentBack;

	/**
	 * 如果可以back,便back;否则通知 Lua 无法后退
	 */
	public void goBackWebView() {

		if (canGoBackWebView()) {
			mWebView.goBack();
			wentBack = true;
		} else {
			wentBack = false;
		}
		// Lua hears only about failure: GoBackWebViewUrl with {"State":0} is sent when there was
		// no history, and a successful back sends nothing.
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				if (!wentBack) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("State", 0);
					HandlerManager.getHandlerManager().luaCallEvent(
							"GoBackWebViewUrl", new JsonUtil(map).toString());
				}
			}
		});

	}

	/**
	 * 显示 webView
	 */
	public void showView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏 webView
	 */
	public void hideView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		// A missing dialog counts as loading, so this returns true before newWebView has run.
		if (progressBar == null || progressBar.isShowing()) {
			return true;
		}
		return false;
	}

	public void showLoading() {
		// Expects newWebView to have created progressBar.
		if (!progressBar.isShowing()) {
			progressBar.show();
		}
	}

	public void hideLoading() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	private final ActWorker mActWorker;

	private void setActJSInterface() {
		if (mWebView != null) {
			// Exposes mActWorker to page script under the name ActWorker, so a page calls
			// ActWorker.send(text).
			mWebView.addJavascriptInterface(mActWorker, ActWorker.NAME);
		}
	}

	private void setCustomWebChromeClient() {
		mWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	private final class ActWorker {

		public static final String NAME = "ActWorker";

		@JavascriptInterface
		public void send(final String param) {
			onJSActWorkerMethodCalled(param);
		}
	}

	private final class CustomWebChromeClient extends WebChromeClient {

	}

	private void onJSActWorkerMethodCalled(String param) {
		onJSActWorkerMethodBeenCalled(param);
	}

	protected void onJSActWorkerMethodBeenCalled(String param) {
		// Null or empty text becomes "". The value is wrapped as {"param": text} for the Lua event
		// onJSActWorkerMethodBeenCalled, which runs on the Lua thread rather than the thread that
		// called send.
		if (TextUtils.isEmpty(param)) {
			param = "";
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("param", param);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(
						"onJSActWorkerMethodBeenCalled",
						new JsonUtil(map).toString());

			}
		});
	}

	// 调用JS中的方法, 参数为 {"param":""}
	public void callActJSRenderMethodByLua(final String jsonStr) {
		// Expects {"param": text}; a missing key or any failure, including one from the render
		// call, is caught and dropped.
		try {
			JSONObject jo = new JSONObject(jsonStr);
			String param = jo.getString("param");
			callActJSRenderMethod(param);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}

	private void callActJSRenderMethod(String param) {
		// Sends nothing while the view is missing, hidden or still loading; such calls are
		// dropped, not queued.
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE
				&& isLoadPageFinished) {
			// 转义后作为 JS 字符串字面量传入
			String escaped = param.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			// Backslashes are escaped first so the backslashes added for quotes and line breaks
			// are not doubled; e.g. it's becomes renderCall('it\'s').
			mWebView.loadUrl(JS_CALLBACK_METHOD_PRE + escaped
					+ JS_CALLBACK_METHOD_POST);
		}
	}

}
