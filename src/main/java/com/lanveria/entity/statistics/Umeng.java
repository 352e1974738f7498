/*
 * Wraps the Umeng analytics agent (MobclickAgent): lifecycle hooks open and close sessions,
 * helpers forward event ids, JSON payloads and stack traces to the agent, and a lock-guarded queue
 * holds event ids for later. runDelayTasks drains that queue 2000 ms after the window regains
 * focus and again at the start of onPause. isValidSession is true from a focus gain until the next
 * onPause.
 */
package com.lanveria.entity.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.enginetcp.Game;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Umeng {

	public static final String TAG = "Umeng";

	/**
	 * Set by onWindowFocusChanged(true) and cleared only in onPause; losing focus alone leaves it
	 * true.
	 */
	private static boolean isValidSession = false;

	/**
	 * Created lazily by the first pushDelayTask; every access is synchronized on TAG.
	 */
	private static LinkedList<String> delayTasksList = null;

	/**
	 * 关闭debug模式，设置会话时间，设置友盟的错误捕获（onError）
	 * 
	 * @param act
	 */
	public static void init(Activity act) {
		MobclickAgent.setDebugMode(false);
		// 60 * 1000 = 60000 ms, a one-minute session-continue interval.
		MobclickAgent.setSessionContinueMillis(60 * 1000);
		MobclickAgent.onError(act);
	}

	public static void onResume(Context context) {

		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {

		// Queued events are flushed before MobclickAgent.onPause so they go out while the session
		// is still open.
		runDelayTasks();

		MobclickAgent.onPause(context);

		setSessionState(false);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			setSessionState(true);
			try {
				// If posting throws, the exception is swallowed and the queue waits for the flush
				// in onPause.
				Game.getGameHandler().postDelayed(new Runnable() {

					@Override
					public void run() {

						runDelayTasks();

					}
				}, 2000);
			} catch (Exception e) {
			}
		}
	}

	private static void setSessionState(boolean b) {
		isValidSession = b;
	}

	public static boolean isGameSessionValid() {
		return isValidSession;
	}

	public static boolean pushDelayTask(String eventId) {
		boolean ret = false;
		// Locks on the TAG string constant, the same monitor runDelayTasks uses, so adding and
		// draining never interleave; LinkedList.add always returns true, and duplicate ids are
		// kept and each reported.
		synchronized (TAG) {
			if (delayTasksList == null) {
				delayTasksList = new LinkedList<String>();
			}
			ret = delayTasksList.add(eventId);

		}
		return ret;
	}

	public static void runDelayTasks() {

		synchronized (TAG) {
			if (delayTasksList != null && !delayTasksList.isEmpty()) {
				Iterator<String> it = delayTasksList.iterator();

				while (it.hasNext()) {
					String eventId = it.next();
					// Each id goes through eventId with the game's activity, so empty ids are
					// skipped; clearing afterwards means each push is reported once.
					Umeng.eventId(Game.mActivity, eventId);
				}

				delayTasksList.clear();

			}
		}
	}

	public static void event(Activity act, String event_name) {
		try {
			// event_name is JSON such as {"eventId":"login"}, which sends "login"; a missing key
			// yields "" and nothing is sent, while unparsable text is reported as an error
			// carrying the raw input.
			JSONObject j = new JSONObject(event_name);
			eventId(act, j.optString("eventId", ""));
		} catch (JSONException e) {
			String errmessage = e.getMessage();
			errmessage = "eventReport exception: " + errmessage + " \n " + "**event_name == " + event_name;
			MobclickAgent.reportError(act, errmessage);
		}

	}

	public static void eventId(Activity act, String eventId) {

		if (!TextUtils.isEmpty(eventId)) {
			MobclickAgent.onEvent(act, eventId);
		}

	}

	/**
	 * 表示方法内的某一段代码执行的开始时间
	 * 
	 * @param act
	 * @param event_name
	 */
	public static void eventBegin(Activity act, String event_name) {
		// Pairs with eventEnd under the same event_name to time a span.
		MobclickAgent.onEventBegin(act, event_name);

	}

	/**
	 * @param act
	 * @param event_name
	 */
	public static void eventEnd(Activity act, String event_name) {
		MobclickAgent.onEventEnd(act, event_name);

	}

	/**
	 * report lua error log
	 * 
	 * @param act
	 * @param errText
	 */
	public static void error(Activity act, String errText) {
		try {
			JSONObject j = new JSONObject(errText);
			// Only the errContext field is sent, prefixed "Lua crash: "; any failure, such as
			// malformed JSON, sends the raw errText instead.
			MobclickAgent.reportError(act, "Lua crash: " + j.optString("errContext", ""));

		} catch (Exception e) {
			String errmessage = e.getMessage();
			errmessage = "errorReport exception: " + errmessage + " \n " + "**errText == " + errText;
			MobclickAgent.reportError(act, errmessage);
		}

	}

	/**
	 * report front-end code exception log
	 * 
	 * @param addedString
	 * @param ex
	 * @param act
	 */
	public static void exception(Activity act, String addedString, Exception ex) {

		try {

			// Failures while building or sending the report are swallowed, so this never throws to
			// the caller.
			String reportStr = addedString + "\n, " + "Exception == " + convertExceptionStack2String(ex);

			MobclickAgent.reportError(act, reportStr);

		} catch (Exception e) {
		}
	}

	public static String convertExceptionStack2String(Exception ex) {
		String errstacks = "";
		PrintWriter pw = null;
		StringWriter sw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			// 将出错的栈信息输出到printWriter中
			ex.printStackTrace(pw);
			// If printing throws, errstacks stays "" and that empty string is returned.
			errstacks = sw.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (sw != null) {
				try {
					sw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return errstacks;
	}
}
