/*
 * Hosts a full-screen WebView that loads a page address passed in the launching Intent, under an
 * optional title bar with a close button. onCreate reads the extras and builds the screen only
 * when BConstant's parameter map is non-null. It then configures the WebView, exposes a
 * SysProcessImpl to page scripts and starts the load. Each load shows a progress dialog and arms a
 * timeout on mHandler; onPageFinished disarms it, and otherwise the timeout stops loading and goes
 * through onReceivedError. Leaving by back key or close button asks for confirmation first.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.web.ISysProcess;
import com.lanveria.payment.activity.web.SysProcessImpl;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.ByPayCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

/**
 * Each ByPayCallback event received here is forwarded to the static payCallback when one is set,
 * and dropped otherwise.
 */
public class PaymentActivity extends Activity implements ByPayCallback{
	static final String tag = PaymentActivity.class.getSimpleName();
	
	protected WebView mWebView;
	/**
	 * Created while the activity is constructed, so its runnables run on the main thread; it
	 * drives the load timeout and is shared with SysProcessImpl.
	 */
	protected Handler mHandler = new Handler();
	protected String mAddress;
	protected PageViewClient mPageViewClient;
	protected ISysProcess mSysProcess;
	protected View titleBar ;
	/**
	 * "0" selects landscape and any other value portrait, as decided in initLayout.
	 */
	protected String orientation = "0";
	/**
	 * Lets onPageFinished and onDestroy cancel the pending timeout; each loadUrl call overwrites
	 * it with the new runnable.
	 */
	protected Runnable mTimeout;
	/** The callback of the pay that opened the pay page (BUtility.startByMode); the page's outcome goes there. */
	public static ByPayCallback payCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no parameter map only a toast appears: no content view is set and mWebView stays
		// null, which is why onDestroy and hideTitleBar check for null.
		if (BConstant.getParameterMap() == null) {
			Toast.makeText(this, "参数为空", Toast.LENGTH_SHORT).show();
		} else {
			getParameter(); 
			initLayout();
			initSetting();
		}
	}
	protected void getParameter(){
		// When "address" is absent mAddress stays null, so loadUrl shows progress and arms the
		// timeout without loading anything.
		Bundle bundle  = getIntent().getExtras();
		if(bundle.containsKey("address")){
			mAddress = getIntent().getExtras().getString("address");
		}
		// A missing "orientation" extra falls back to "0", meaning landscape.
		if(bundle.containsKey("orientation")){
			orientation = getIntent().getExtras().getString("orientation");
		}else{
			orientation = "0";
		}
	}
	protected void initLayout() {
		// Window features must be requested before setContentView below, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getBaseLayout());
		// An "isSimple" extra of true hides the title bar, leaving only the WebView on screen.
		if (getIntent().getBooleanExtra("isSimple", false)) hideTitleBar();
		BDebug.d("orientation", "   "+orientation);
		if("0".equals(orientation)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Copies the current window attributes and changes only width and height, so the window
		// fills the screen while other settings are kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	/**
	 * Stacks the title bar (its own height) over the WebView (the rest). It assigns mWebView and
	 * titleBar, so it must run before initSetting and hideTitleBar.
	 */
	protected View getBaseLayout() {
		mWebView = new WebView(this);
		titleBar = new RelativeLayout(this);
		titleBar.setBackgroundResource(R.drawable.title_bg);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Close button sits at the right edge, the title image in the centre.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((ViewGroup) titleBar).addView(getRightButton(), lp1);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		((ViewGroup) titleBar).addView(getImageView(), lp2);
		LinearLayout parentLL = new LinearLayout(this);
		parentLL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentLL.addView(titleBar, llp);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		parentLL.addView(mWebView, llp1);
		return parentLL;
	}

	protected View getRightButton() {
		Button bn = new Button(this);
		bn.setBackgroundResource(R.drawable.close_btn_normal);
		bn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same confirmation as the back key.
				exit();
			}
		});
		bn.setGravity(Gravity.CENTER);
		return bn;
	}

	protected View getImageView() {
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.title_text);
		return iv;
	}

	protected void initSetting() {
		mWebView.setWebChromeClient(new PageChromeClient());
		mPageViewClient = new PageViewClient();
		mWebView.setWebViewClient(mPageViewClient);
		// 100 means the page starts at 100% scale.
		mWebView.setInitialScale(100);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocusFromTouch();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 允许JavaScript脚本
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDatabaseEnabled(true);// 开启本地DataBase storage API功能
		webSettings.setDomStorageEnabled(true);// 开启DOM storage API
		webSettings.setGeolocationEnabled(true);// 使用地理位置
		// Web SQL database files are kept in the app-private "database" directory.
		webSettings.setDatabasePath(getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath());// 数据库路径
		// Every request goes to the network; nothing is served from the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		mSysProcess = new SysProcessImpl(this, mHandler);
		// Page JavaScript reaches mSysProcess through the global name "ByPayment"; on API 17 and
		// later only its @JavascriptInterface methods are exposed.
		mWebView.addJavascriptInterface(mSysProcess, "ByPayment");
		// Runs last so both clients and the script interface are installed before the first page
		// starts.
		loadUrl(mAddress);
	}
	/**
	 * The timeout is armed before the load begins. If the page finishes within BConstant.TIME_OUT
	 * ms, onPageFinished removes the runnable and it never runs.
	 */
	protected void loadUrl(String address) {
		showProgress();
		mHandler.postDelayed(mTimeout = new Runnable() {
			@Override
			public void run() {
				BDebug.w("loadUrl", "timeout ----------------");
				try {
					mWebView.stopLoading();
					stopProgress();
					// Goes through the client's error path, which closes the progress dialog
					// again; code, text and URL only reach the debug log.
					mPageViewClient.onReceivedError(mWebView,
							WebViewClient.ERROR_CONNECT,
							"The connection to the server was unsuccessful.",
							mAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, BConstant.TIME_OUT);
		if (address != null) {
			mWebView.loadUrl(address);
		}
	}
	protected void showProgress() {
		BProgressDialogUtil.showDialog(this,
				BConstant.getYeMianAlert(this, "ymalert"));
	}
	protected void stopProgress() {
		BProgressDialogUtil.closeDialog(this);
	}
	public WebView getWebView() {
		return mWebView;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BDebug.i(tag, "PaymentActivity.onDestroy()");
		// Cancels a pending timeout so it cannot touch the WebView after it is destroyed on the
		// next line.
		mHandler.removeCallbacks(mTimeout);
		if (mWebView != null) mWebView.destroy();
		// Passes the marker "reback" with two empty strings to PayDataUtility once the activity is
		// gone.
		PayDataUtility.addPayData("reback", "", "");
	}
	
	@Override
	public void finish() {
		// Every exit path, including the confirmation dialog, hands result code 1 to a caller that
		// used startActivityForResult.
		setResult(1);
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void hideTitleBar() {
		BDebug.d("hideTitleBaractivity", " hideTitleBar-----  ");
		// titleBar is null when the layout was never built, because the parameter map was missing.
		if(titleBar != null){
			titleBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPaySuccess(LanveriaPayResultCodes code, String result) {
		if (payCallback != null) payCallback.onPaySuccess(code, result);
	}
	@Override
	public void onPayFailure(LanveriaPayResultCodes error, String errorInfo) {
		if (payCallback != null) payCallback.onPayFailure(error, errorInfo);
	}
	@Override
	public void onOrderCreated(String orderId, String pmode, HashMap<?, ?> paramsMap) {
		if (payCallback != null) payCallback.onOrderCreated(orderId, pmode, paramsMap);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown  ");
		
		// exit() always returns true, so the back key is consumed here and super only sees other
		// keys.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			boolean result = exit();
			if(!result){
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Only the dialog's OK button finishes the activity. The true return tells onKeyDown the key
	 * was handled.
	 */
	protected boolean exit(){
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		};
		BDialogUtil.createDialog(this, "温馨提示", "确认离开？", ok, null).show();
		return true;
	}
	
	/**
	 * Shows page alert and confirm calls as native dialogs in place of the WebView defaults.
	 */
	class PageChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			BDebug.d("onJsAlert", url + "  " + message);
			
			// A dialog is shown only while the activity is not finishing. Either button resolves
			// the pending JsResult, with confirm or cancel.
			if(PaymentActivity.this!=null && !PaymentActivity.this.isFinishing()){
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();
					}
				};
				DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						result.cancel();
					}
				};
				Dialog dialog = BDialogUtil.createDialog(PaymentActivity.this, "温馨提示", message, ok, cancel);
				dialog.show();
			}
			// Returning true tells the WebView this dialog is handled here, so the page script
			// waits until the JsResult is resolved.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			BDebug.d("onJsConfirm", url + "  " + message);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					result.confirm();
				}
			};
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					result.cancel();
				}
			};
			// In the page, OK makes confirm() return true and cancel makes it return false.
			Dialog dialog = BDialogUtil.createDialog(PaymentActivity.this, "温馨提示", message, ok, cancel);
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			BDebug.d("onJsPrompt --- 1", url + "  " + message + "  " + defaultValue);
			// Returning false leaves the prompt to the WebView's default handling.
			return false;
		}
	}
	class PageViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BDebug.d("shouldOverrideUrlLoading --- 1", url + "  ");
			// Default behaviour lets the WebView load the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			BDebug.d("onPageStarted --- 1", url + "  ");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			BDebug.d("onPageFinished --- 1", url + "  ");
			// Disarms the timeout and closes the progress dialog for the finished page.
			mHandler.removeCallbacks(mTimeout);
			stopProgress();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			BDebug.d("onReceivedError --- 1", description + "  " + failingUrl);
			// Only closes the progress dialog; the failed page stays in the WebView as it is.
			BProgressDialogUtil.closeDialog(PaymentActivity.this);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			BDebug.d("onReceivedSslError --- 1", handler + "  ");
			// Cancelling stops any resource whose certificate fails verification from loading.
			handler.cancel();
		}
	}
}
