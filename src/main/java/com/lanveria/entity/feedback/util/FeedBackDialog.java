/*
 * Shows a feedback dialog in one of two modes, chosen by which constructor is used. One mode has a
 * title, and its OK button passes the stored number to Telephone.dial while its Cancel button just
 * closes the dialog. The other is a plain message that can close itself about two seconds after
 * being shown. The constructors only store fields, and onCreate applies them when the dialog is
 * first created, so every value must be set before show(). The first Back press is consumed rather
 * than passed to the default handling.
 */
package com.lanveria.entity.feedback.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.entity.feedback.FeedbackActivity;
import com.lanveria.extension.Telephone;
import com.telrinor.threecardpokeren_IN.R;

public class FeedBackDialog extends AlertDialog {
    
    private String title;
    
    private String msg;
    
    private Button btn_ok;
    
    private Button btn_cancel;
    
    private Context mcontext;
    
    private TextView txt_info;
    
    private TextView txt_title;
    
    private RelativeLayout btn_layout;
    
    private LinearLayout rootlayout;
    
    private boolean isAutoDismiss = false;
    
    private boolean isBtnShow = false;
    
    /**
     * The tel argument is stored in msg, so the same string is shown as the text and given to
     * Telephone.dial by OK; isAutoDismiss stays false in this mode.
     */
    public FeedBackDialog(Context context, String title, String tel, boolean isBtnShow) {
        super(context);
        mcontext = context;
        this.title = title;
        this.msg = tel;
        this.isBtnShow = isBtnShow;
    }
    
    /**
     * Message-only mode: title stays null and isBtnShow stays false, so onCreate never looks up
     * the title or buttons and sets the root height instead.
     */
    public FeedBackDialog(Context context, String msg, boolean isAutoDismiss) {
        super(context);
        mcontext = context;
        this.msg = msg;
        this.isAutoDismiss = isAutoDismiss;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lanveria_feedback_dialog);
        rootlayout = (LinearLayout)findViewById(R.id.lanveria_feedback_dialog_rootlayout);
        txt_info = (TextView)findViewById(R.id.lanveria_feedback_dialog_txt);
        txt_info.setText(msg);
        // The title and button views are looked up only in this branch, so those fields remain
        // null in message-only mode.
        if(isBtnShow){
            txt_title = (TextView)findViewById(R.id.lanveria_feedback_dialog_title);
            btn_layout = (RelativeLayout)findViewById(R.id.lanveria_feedback_dialog_btnlayout);
            btn_ok = (Button)findViewById(R.id.lanveria_feedback_dialog_okbtn);
            btn_cancel = (Button)findViewById(R.id.lanveria_feedback_dialog_cancelbtn);
            
            txt_title.setText(title);
            // Title and button row are made visible only here; in the other branch they keep
            // whatever visibility the layout declares.
            txt_title.setVisibility(View.VISIBLE);
            btn_layout.setVisibility(View.VISIBLE);
            try {
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // msg holds the number from the four-argument constructor, and the dialog
                        // closes right after the dial call.
                        Telephone.dial(FeedbackActivity.minstance, msg);
                        dismiss();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
            }
        }else{
            //根据按钮是否显示，调整高度
            ViewGroup.LayoutParams lp = rootlayout.getLayoutParams();
            // Without the button row the root gets the fixed height of the layy120 dimension,
            // converted to pixels for the current screen density.
            lp.height = mcontext.getResources().getDimensionPixelSize(R.dimen.layy120);
            rootlayout.setLayoutParams(lp);
        }
    }
    
    @Override
    public void show() {
        super.show();
        // A separate thread sleeps 2000 ms and then calls dismiss(); the finally block means an
        // interrupt closes the dialog early rather than leaving it open.
        if (isAutoDismiss) {
            new Thread(){
                public void run(){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    } finally {
                        dismiss();
                    }
                }
            }.start();
            
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) is consumed by returning true before super is
        // reached; repeated Back events and all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
