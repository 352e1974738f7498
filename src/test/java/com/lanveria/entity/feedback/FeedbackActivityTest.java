package com.lanveria.entity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanveria.enginetcp.GameHost;
import com.telrinor.threecardpokeren_IN.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Rows keep this order. Id 12 has state 2 and a reply; id 11 has state 1 and no reply. Only
     * state 2 gets the reply text and the answer buttons.
     */
    private static final String LIST = "[{\"id\":\"12\",\"content\":\"Lost a hand\",\"reply\":\"Refunded.\",\"state\":2},"
            + "{\"id\":\"11\",\"content\":\"Where are my chips?\",\"state\":1}]";

    private GameHost host;

    @Before
    public void open() throws Exception {
        host = new GameHost();
        host.call("openFeedback");
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    /**
     * Every outcome message goes to this one dialog text.
     */
    private String dialogText() throws Exception {
        return ((TextView) host.view("lanveria_feedback_dialog_txt")).getText().toString();
    }

    /**
     * Acts as Lua calling into Java. The argument is stored under method + "_parm", e.g.
     * notifygetFeedback_parm, before the call.
     */
    private void lua(String method, String parm) {
        host.set(method, method + "_parm", parm);
        host.call(method);
    }

    private View item(int position) {
        // Without a layout pass the ListView has no child views, and getChildAt returns null.
        host.idle();
        return ((ListView) FeedbackActivity.minstance.findViewById(R.id.lanveria_feedback_listview)).getChildAt(position);
    }

    @Test
    public void openFeedbackShowsTheScreenThatAsksLuaForItsList() {
        // The newest started activity must be this instance, and opening it must already have
        // called getFeedback with an empty argument.
        assertSame(FeedbackActivity.minstance, host.started.get(host.started.size() - 1).get());
        assertEquals("", host.result("getFeedback"));
    }

    @Test
    public void notifygetFeedbackListsQuestionsAndOnlyARepliedOneTakesAnAnswer() throws Exception {
        lua("notifygetFeedback", LIST);
        View replied = item(0);
        View waiting = item(1);
        assertEquals("Refunded.", ((TextView) replied.findViewById(R.id.lanveria_feedback_content_dconn)).getText().toString());
        assertEquals("Replied", ((TextView) replied.findViewById(R.id.lanveria_feedback_content_state)).getText().toString());
        assertEquals(View.VISIBLE, replied.findViewById(R.id.lanveria_feedback_content_resolved_btn).getVisibility());
        assertEquals("Where are my chips?", ((TextView) waiting.findViewById(R.id.lanveria_feedback_content_conn)).getText().toString());
        assertEquals(View.GONE, waiting.findViewById(R.id.lanveria_feedback_content_layout2).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.lanveria_feedback_content_notresolved_btn).getVisibility());

        // An empty list string counts as failure and shows the error dialog.
        lua("notifygetFeedback", "");
        assertEquals("Could not get your questions.", dialogText());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void submitSendsTypeAndTextButNoEmptyText() throws Exception {
        // On a phone in landscape the fourth type shows whole: on one line, inside the screen.
        host.idle();
        RadioButton other = (RadioButton) host.view("lanveria_feedback_radiobutton4");
        int[] at = new int[2];
        other.getLocationOnScreen(at);
        assertEquals(1, other.getLineCount());
        assertTrue(at[0] + other.getWidth() <= other.getResources().getDisplayMetrics().widthPixels);

        ((TextView) host.view("lanveria_feedback_edit_content")).setText("   ");
        host.run("click lanveria_feedback_submitbtn");
        assertEquals("Please write your question before submitting.", dialogText());
        assertNull(host.get("sendFeedback", "CallResult"));

        host.run("click lanveria_feedback_radiobutton4");
        host.run("type lanveria_feedback_edit_content Cards froze");
        host.run("click lanveria_feedback_submitbtn");
        // The type is the number of the checked radio button, 4 for radiobutton4.
        assertEquals("{\"content\":\"Cards froze\",\"type\":4}", host.result("sendFeedback"));
    }

    @Test
    public void sendFeedbackResultShowsTheOutcomeAndClearsOnlyASentText() throws Exception {
        host.run("type lanveria_feedback_edit_content Cards froze");
        // Result 0 keeps the typed text so it can be sent again. Result 1 clears it.
        lua("sendFeedbackResult", "{\"result\":0}");
        assertEquals("Sending failed, please try again.", dialogText());
        assertEquals("Cards froze", ((TextView) host.view("lanveria_feedback_edit_content")).getText().toString());

        lua("sendFeedbackResult", "{\"result\":1}");
        assertEquals("Sent. Thank you!", dialogText());
        assertEquals("", ((TextView) host.view("lanveria_feedback_edit_content")).getText().toString());
    }

    @Test
    public void answeringARepliedQuestionGoesToLuaAndCloseTicketResultShowsTheOutcome() throws Exception {
        lua("notifygetFeedback", LIST);
        // The not-resolved button of the replied row sends that row's id with state 4.
        item(0).findViewById(R.id.lanveria_feedback_content_notresolved_btn).performClick();
        host.idle();
        assertEquals("{\"id\":\"12\",\"state\":4}", host.result("closeTicket"));

        lua("closeTicketResult", "{\"result\":1}");
        assertEquals("Sent. Thank you!", dialogText());
    }

    @Test
    public void sendFeedbackInfoMakesTheScreenAskForItsListAgain() {
        // Clears the earlier getFeedback result, so the assertion proves sendFeedbackInfo asked
        // again.
        host.set("getFeedback", "CallResult", null);
        host.call("sendFeedbackInfo");
        assertEquals("", host.result("getFeedback"));
    }

    @Test
    public void hotlineDialogDialsItsNumber() throws Exception {
        // The hotline opens a confirm dialog first. Only its OK button starts the ACTION_CALL.
        host.view("lanveria_feedback_infotel").performClick();
        assertEquals("Call customer service?", ((TextView) host.view("lanveria_feedback_dialog_title")).getText().toString());
        host.view("lanveria_feedback_dialog_okbtn").performClick();
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:1800000000", intent.getDataString());
    }
}
