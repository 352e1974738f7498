/*
 * Displays a local HTML page from the app's assets html folder, taking the file name from the
 * fileName intent extra. onCreate binds the views, hooks up the back button and then loads the
 * page, and onDestroy detaches and destroys the WebView. Leaving by the on-screen button or the
 * Back key goes through onBackPressed, which first asks Game to show its background dialog and
 * then finishes.
 */
package com.lanveria.entity.secrecy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanveria.enginetcp.Game;
import com.telrinor.threecardpokeren_IN.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SecrecyActivity extends Activity{
    
    private Button mbackbtn;
    
    private WebView mwebview;
    
    private LinearLayout mrootLayout;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanveria_secrecy_activity);
        findViews();
        setListeners();
        initData();
    }
    
    private void findViews(){
        mrootLayout = (LinearLayout)findViewById(R.id.lanveria_secrecy_rootlayout);
        mbackbtn = (Button)findViewById(R.id.lanveria_secrecy_backbtn);
        mwebview = (WebView)findViewById(R.id.lanveria_secrecy_webview);
    }
    
    private void initData(){
        // A missing extra gives null, which the string concatenation below turns into the text
        // null in the URL.
        String fileName = getIntent().getStringExtra("fileName");
        //加载html文件
        mwebview.getSettings().setDefaultTextEncodingName("utf-8");
        // Transparent, so the layout background shows through the page.
        mwebview.setBackgroundColor(Color.TRANSPARENT);
        try {
            // The lookup and call are wrapped so that any failure is ignored and the page still
            // loads with default over-scroll behaviour.
            Method method = mwebview.getClass().getMethod("setOverScrollMode", int.class);
            // View.OVER_SCROLL_NEVER turns off the over-scroll glow.
            method.invoke(mwebview, View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodException e) {
            
        } catch (Exception e) {
        }
        mwebview.loadUrl("file:///android_asset/html/" + fileName);
    }
    
    private void setListeners(){
        //返回事件
        mbackbtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed so it behaves exactly like the Back key.
                onBackPressed();
            }
        });
    }
    
    /**
     * Returns the html field of a JSON string; it falls back to an empty string when parsing fails
     * or the key is absent, since optString yields an empty string for a missing key.
     */
    private String getHtml(String jsonstr){
        String htmlstr = "";
        if(jsonstr != ""){
            try {
                JSONObject jsonObject = new JSONObject(jsonstr);
                if(jsonObject != null){
                    htmlstr = jsonObject.optString("html");
                }
            } catch (JSONException e) {
            }
            
        }
        return htmlstr;
    }
    
    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(), so it is no longer attached to
        // the view hierarchy when it is torn down.
        mrootLayout.removeView(mwebview);
        mwebview.destroy();
        super.onDestroy();
        
    }
    
    @Override
    public void onBackPressed() {
        ((Game) Game.mActivity).showBackgroundDialog();
        // The Game dialog is requested before super, which finishes this activity.
        super.onBackPressed();
    }
}
