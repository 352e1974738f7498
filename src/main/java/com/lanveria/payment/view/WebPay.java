/*
 * Wraps a WebView that shows a payment page. The constructor takes the activity from the shopping
 * view's root and creates the WebView but loads nothing. showPage turns on JavaScript and zoom,
 * registers a "mokredit" JS object, sets the client and loads the stored URL. redirect only
 * replaces that URL, so showPage must follow it.
 */
package com.lanveria.payment.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.payment.util.BDebug;

public class WebPay {

    private static final String tag = WebPay.class.getSimpleName();
    private Activity context;
    private WebView webview = null;
    private static final int pay_popup = 156;

    private String name;
    private String URL;

    public WebPay(ShoppingViewInterface shoppingViewImp, String name,
                  String url) {

        // Throws ClassCastException unless the view's context is an Activity.
        this.context = (Activity) shoppingViewImp.getView().getContext();
        this.URL = url;
        this.name = name;
        webview = new WebView(context);

    }

    public void redirect(String url) {
        this.URL = url;
    }

    public void showPage() {
        webview.getSettings().setJavaScriptEnabled(true);
        // A colour of 0 makes the page background transparent.
        webview.setBackgroundColor(0);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.addJavascriptInterface(new MokreditJS(), "mokredit");

        webview.setWebViewClient(new MyWebViewClient());

        webview.loadUrl(URL);
        webview.requestFocusFromTouch();


    }

    public class MyWebViewClient extends WebViewClient {

        public boolean shouldOverviewUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            BDebug.d(tag, "url: " + url);
            view.requestFocus(View.FOCUS_DOWN);

        }

    }


    private class MokreditJS {

        public void close() {
        }

    }


    public View getContentView() {
        return this.webview;
    }


}
