package com.lanveria.entity.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.enginetcp.Game;
import com.lanveria.entity.feedback.util.FeedBackDialog;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;
import com.lanveria.entity.feedback.util.SoundPlayUtil;
import com.lanveria.util.JsonUtil;
import com.telrinor.threecardpokeren_IN.R;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback centre. The user picks a question type, writes the question and submits it; Lua's
 * network layer sends it and answers through sendFeedbackResult. The screen asks Lua for the
 * user's questions when it opens and whenever sendFeedbackInfo refreshes it; Lua answers with
 * notifygetFeedback. A replied question can be marked resolved or not resolved, which Lua answers
 * through closeTicketResult.
 */
public class FeedbackActivity extends Activity {
    
    /** The open feedback screen, or null; FeedBackDialog dials through it. */
    public static FeedbackActivity minstance = null;
    
    private static final String kGetFeedback = "getFeedback";
    private static final String kCloseTicket = "closeTicket";
    
    /** Ticket states from Lua: 1 waiting, 2 replied, 3 resolved, 4 not resolved. */
    private static final int STATE_REPLIED = 2;
    private static final int STATE_RESOLVED = 3;
    private static final int STATE_NOTRESOLVED = 4;
    /**
     * Indexed by state - 1, so states 1 to 4 map to the four texts. Any other state shows an empty
     * label.
     */
    private static final int[] STATE_TEXTS = {
            R.string.lanveria_feedback_state1, R.string.lanveria_feedback_state2,
            R.string.lanveria_feedback_state3, R.string.lanveria_feedback_state4,
    };
    /**
     * The order gives the question type: the first button means type 1.
     */
    private static final int[] TYPE_BUTTONS = {
            R.id.lanveria_feedback_radiobutton1, R.id.lanveria_feedback_radiobutton2,
            R.id.lanveria_feedback_radiobutton3, R.id.lanveria_feedback_radiobutton4,
    };
    
    private Button mbackbtn;
    
    private TextView minfotel;
    
    private RadioGroup mquestiontype;
    
    private EditText meditcontent;
    
    private Button msubmitbtn;
    
    private ListView mlistview;
    
    /**
     * Empty until Lua answers, so the list opens with no rows.
     */
    private JSONArray mtickets = new JSONArray();
    
    private final BaseAdapter madapter = new TicketAdapter();
    
    /**
     * A feedback update broadcast makes the screen ask Lua for the list again.
     */
    private final BroadcastReceiver mupdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFeedback();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that Lua's answers, which arrive through the static methods, find this
        // screen.
        minstance = this;
        setContentView(R.layout.lanveria_feedback_activity);
        findViews();
        setListeners();
        mlistview.setAdapter(madapter);
        // Unregistered again in onDestroy.
        LocalBroadcastUtil.registerFeedbackUpdateReceiver(this, mupdateReceiver);
        getFeedback();
    }
    
    private void findViews(){
        mbackbtn = (Button)findViewById(R.id.lanveria_feedback_backbtn);
        minfotel = (TextView)findViewById(R.id.lanveria_feedback_infotel);
        mquestiontype = (RadioGroup)findViewById(R.id.lanveria_feedback_questiontype_layout);
        meditcontent = (EditText)findViewById(R.id.lanveria_feedback_edit_content);
        msubmitbtn = (Button)findViewById(R.id.lanveria_feedback_submitbtn);
        mlistview = (ListView)findViewById(R.id.lanveria_feedback_listview);
    }
    
    private void setListeners(){
        mbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.btnPressedSound();
                onBackPressed();
            }
        });
        //客服电话
        minfotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedBackDialog(FeedbackActivity.this, getString(R.string.lanveria_feedback_dialog_infotitle),
                        getString(R.string.service_tel), true).show();
            }
        });
        msubmitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayUtil.btnPressedSound();
                submit();
            }
        });
    }
    
    /**
     * Hands the question to Lua as {"content":..., "type":1..4}; an empty question is not sent.
     */
    private void submit(){
        // Trimmed first, so a question of only spaces counts as empty and shows the hint dialog
        // instead.
        String content = meditcontent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            new FeedBackDialog(this, getString(R.string.lanveria_feedback_hint1), true).show();
            return;
        }
        int type = 1;
        // When the checked id matches no button (none checked gives -1), type stays 1.
        for (int i = 0; i < TYPE_BUTTONS.length; i++) {
            if (TYPE_BUTTONS[i] == mquestiontype.getCheckedRadioButtonId()) {
                type = i + 1;
            }
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("type", type);
        map.put("content", content);
        callLua(HandlerManager.kSendFeedback, new JsonUtil(map).toString());
    }
    
    private void getFeedback(){
        // getFeedback takes no arguments, so an empty string is sent.
        callLua(kGetFeedback, "");
    }
    
    private void closeTicket(String id, int state){
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("id", id);
        map.put("state", state);
        callLua(kCloseTicket, new JsonUtil(map).toString());
    }
    
    /**
     * Lua must be called on its own thread, so the call is posted through the game activity.
     */
    private static void callLua(final String key, final String json){
        Game.mActivity.runOnLuaThread(new Runnable() {
            public void run() {
                HandlerManager.getHandlerManager().luaCallEvent(key, json);
            }
        });
    }
    
    /**
     * notifygetFeedback: the user's questions as a JSON list of {"id", "content", "time",
     * "reply", "replytime", "state"}; anything else means Lua could not get them.
     */
    public static void notifyGetFeedback(String data){
        // Lua may answer after the screen has closed, and then there is nothing to update.
        if (minstance == null) {
            return;
        }
        try {
            // The whole list is replaced, never merged. Bad JSON keeps the old list and shows the
            // failure dialog.
            minstance.mtickets = new JSONArray(data);
            minstance.madapter.notifyDataSetChanged();
        } catch (JSONException e) {
            new FeedBackDialog(minstance, minstance.getString(R.string.lanveria_feedback_getlist_failed), true).show();
        }
    }
    
    /**
     * sendFeedbackResult: {"result":1} when Lua sent the question; the text is then cleared.
     */
    public static void sendFeedbackResult(String data){
        if (minstance == null) {
            return;
        }
        // Only a successful send clears the typed question, so a failed one can be sent again.
        if (showResult(data)) {
            minstance.meditcontent.setText("");
        }
    }
    
    /**
     * closeTicketResult: {"result":1} when Lua recorded the resolved / not resolved answer.
     */
    public static void closeTicketResult(String data){
        if (minstance == null) {
            return;
        }
        showResult(data);
    }
    
    private static boolean showResult(String data){
        boolean ok = false;
        try {
            // Anything that is not an object with result 1 counts as failure; the dialog shows
            // either way.
            ok = new JSONObject(data).optInt("result") == 1;
        } catch (JSONException e) {
        }
        // Both callers check minstance first, and this line relies on it.
        new FeedBackDialog(minstance, minstance.getString(ok ? R.string.lanveria_feedback_sending_ok
                : R.string.lanveria_feedback_sending_failed), true).show();
        return ok;
    }
    
    @Override
    protected void onDestroy() {
        LocalBroadcastUtil.unregisterReceiver(mupdateReceiver);
        // Cleared only while it still points here, so a newer screen opened before this onDestroy
        // is kept.
        if (minstance == this) {
            minstance = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        ((Game) Game.mActivity).showBackgroundDialog();
        // showBackgroundDialog runs just before this, so the game is covered as this screen
        // closes. Game.mActivity must be a Game for the cast to hold.
        super.onBackPressed();
    }
    
    private class TicketAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return mtickets.length();
        }
        
        @Override
        public Object getItem(int position) {
            return mtickets.optJSONObject(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Every field and both listeners are set again below, so a recycled
            // row keeps nothing of its last ticket.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lanveria_feedback_sessions_item, parent, false);
            }
            // Each entry must be a JSON object, because optJSONObject gives null for anything
            // else.
            final JSONObject ticket = mtickets.optJSONObject(position);
            String reply = ticket.optString("reply");
            // A ticket without a state counts as state 1.
            int state = ticket.optInt("state", 1);
            ((TextView)convertView.findViewById(R.id.lanveria_feedback_content_conn)).setText(ticket.optString("content"));
            ((TextView)convertView.findViewById(R.id.lanveria_feedback_content_time)).setText(ticket.optString("time"));
            ((TextView)convertView.findViewById(R.id.lanveria_feedback_content_dconn)).setText(reply);
            ((TextView)convertView.findViewById(R.id.lanveria_feedback_content_dtime)).setText(ticket.optString("replytime"));
            // The reply block stays hidden until there is a reply.
            convertView.findViewById(R.id.lanveria_feedback_content_layout2).setVisibility(
                    TextUtils.isEmpty(reply) ? View.GONE : View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.lanveria_feedback_content_state)).setText(
                    state >= 1 && state <= STATE_TEXTS.length ? getString(STATE_TEXTS[state - 1]) : "");
            // Only a replied question waits for the user's answer.
            int answer = state == STATE_REPLIED ? View.VISIBLE : View.GONE;
            View resolved = convertView.findViewById(R.id.lanveria_feedback_content_resolved_btn);
            View notresolved = convertView.findViewById(R.id.lanveria_feedback_content_notresolved_btn);
            resolved.setVisibility(answer);
            notresolved.setVisibility(answer);
            resolved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayUtil.btnPressedSound();
                    // ticket is final per getView call, so each button answers for the ticket its
                    // row was last bound to.
                    closeTicket(ticket.optString("id"), STATE_RESOLVED);
                }
            });
            notresolved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayUtil.btnPressedSound();
                    closeTicket(ticket.optString("id"), STATE_NOTRESOLVED);
                }
            });
            return convertView;
        }
    }
}
