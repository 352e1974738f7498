/*
 * Queues payment statistics events, folds them into PayMethodAction records and uploads those
 * records as a JSON array. addStatisticsEvent queues each event, and on a reback it drains the
 * queue into one action. sendAll runs SendEventTask, which builds the request from the fields set
 * by init. init must run first: until it has set mContext, sendAll does nothing.
 */
package com.lanveria.payment.pdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 这个类用于记录用户所做的以统计为目的的一些行为数据<br>
 * 包括： <br>
 * 记录“开始支付”，“跳出平台”，“下单”，“订单结束”<br>
 */
public class StatisticsManager {

	/**
	 * getInstance creates this on its first call, with no synchronization.
	 */
	private static StatisticsManager sInstance = null;

	/**
	 * Holds the events since the last reback, plus the start and square UI events carried over
	 * from it.
	 */
	private Queue<StatisticsEvent> mStatisticsEventList = new LinkedList<StatisticsEvent>();

	private Queue<PayMethodAction> mPayMethodActionList = new LinkedList<PayMethodAction>();

	// flow值
	private String mFlow;

	public static final String TAG = StatisticsManager.class.getSimpleName();

	private Context mContext;

	private String mAppId;
	private String mSid;
	private String mSitemid;

	private long mStartTime;

	private String mAmt;
	private String mMid;

	public static StatisticsManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticsManager();
		}

		return sInstance;
	}

	private boolean mInited = false;

	public void init(Context context, String flow, HashMap paramsMap) {

		mFlow = flow;
		mContext = context;
		mAppId = (String) paramsMap.get("appid");
		mSid = (String) paramsMap.get("sid");
		mSitemid = (String) paramsMap.get("sitemid");
		mAmt = (String) paramsMap.get("amt");
		mMid = (String) paramsMap.get("mid");
		mInited = true;
	}

	public void sendAll(HashMap parameterMap) {

		// Data is uploaded only when a context is set and BUtility reports a network; otherwise
		// the queued data waits for a later call.
		if (mContext != null && BUtility.getAlertOfNetWork(mContext)) {

			new SendEventTask(parameterMap).execute();
		}
	}

	public void addStatisticsEvent(StatisticsEvent statisticsEvent) {

		mStatisticsEventList.add(statisticsEvent);
		StatisticsEvent start = null;
		StatisticsEvent squareUI = null;
		// A reback closes an attempt. Every queued event, including this reback, is polled and
		// timed against the start seen so far, e.g. a start at 1000 and a createOrder at 1450 give
		// "450". Events polled before any start get an empty time.
		if (statisticsEvent.getEventType().equals("reback")) {
			PayMethodAction action =  new PayMethodAction(mFlow);
			StatisticsEvent event = null;
			while ((event = mStatisticsEventList.poll()) != null) {
				if (event.getEventType() != null && event.getEventType().equals("start")) {
					start = event;
					action.setStartTime("0");
				}
				Log.d(TAG, "in while");
				if (event.getEventType() != null && event.getEventType().equals(PayDataUtility.EVENT_TYPE_SQUARE_UI)) {
					squareUI = event;
					if (start != null) {
						action.setSquareUITime(event.getTimeStamp() - start.getTimeStamp() + "");
					} else {
						action.setSquareUITime("");
					}
				}
				if (event.getEventType() != null && event.getEventType().equals(PayDataUtility.EVENT_TYPE_CREATE_ORDER)) {
					if (start != null) {
						action.setCreateOrderTime(event.getTimeStamp() - start.getTimeStamp() + "");
					} else {
						action.setCreateOrderTime("");
					}
					// Later events overwrite pmode, so the last non-empty pmode among createOrder,
					// finishOrder and reback wins.
					if (event.getPmode() != null && !event.getPmode().equals("")) {
						action.setPmode(event.getPmode());
					}
				}
				if (event.getEventType() != null && event.getEventType().equals(PayDataUtility.EVENT_TYPE_FINISH_ORDER)) {
					if (start != null) {
						action.setFinishOrderTime(event.getTimeStamp() - start.getTimeStamp() + "");
					} else {
						action.setFinishOrderTime("");
					}
					if (event.getPmode() != null && !event.getPmode().equals("")) {
						action.setPmode(event.getPmode());
					}
					if (event.getOrderId() != null && !event.getOrderId().equals("")) {
						action.setOrderId(event.getOrderId());
					}
				}
				if (event.getEventType() != null && event.getEventType().equals(PayDataUtility.EVENT_TYPE_REBACK)) {
					if (start != null) {
						action.setRebackTime(event.getTimeStamp() - start.getTimeStamp() + "");
					} else {
						action.setRebackTime("");
					}
					if (event.getPmode() != null && !event.getPmode().equals("")) {
						action.setPmode(event.getPmode());
					}
					// The action takes the ptype that was set when the reback was added.
					if (event.getPtype() != null && !event.getPtype().equals("")) {
						action.setPtype(event.getPtype());
					}

				}
			}
			mPayMethodActionList.add(action);
			// Start and square UI are queued again so that the next attempt is timed from the same
			// start; if a newer start is queued later, it wins, because the last start polled is
			// kept.
			if (start != null) {
				mStatisticsEventList.add(start);
			}
			if (squareUI != null) {
				mStatisticsEventList.add(squareUI);
			}
		}

		if (statisticsEvent.getEventType().equals("start")) {
			// 记录每次调用支付的开始开始时间
			setStartTime(statisticsEvent.getTimeStamp());
		}
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public void clearEvent() {
		mStatisticsEventList.clear();
		mPayMethodActionList.clear();
	}

	/**
	 * 发送事件队列中的所有事件数据
	 */
	private class SendEventTask extends AsyncTask<String, Integer, String> {

		private HashMap parameterMap = null;

		public SendEventTask(HashMap parameterMap) {
			this.parameterMap = parameterMap;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The URL is the payNewHost base from BConstant with "behavior/pay" appended.
			String url = BConstant.getPayApiCnHost(mContext, "payNewHost",
					parameterMap)
					+ "behavior/pay";
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("sid", mSid);
			maps.put("appid", mAppId);
			maps.put("sitemid", mSitemid);
			maps.put("flow", mFlow + "");
			maps.put("dev", BUtility.getDeviceName());
			maps.put("network", BUtility.getNetworkType(mContext));
			maps.put("screen", BUtility.getScreenResolution(mContext));
			maps.put("origin", mFlow + "");
			maps.put("uixy", BUtility.getScreenOrientation(mContext) + "");
			maps.put("amount", mAmt);
			String midStr = mMid != null ? mMid : "0";
			maps.put("mid", midStr);
			// getData polls the action queue, so these actions leave the queue whatever the
			// request then does.
			String data = getData();
			Log.d(TAG, data);
			maps.put("data", data);
			
			BHttpRequest.requestNewGet(mContext, url, maps);
			
			return null;
		}

		private String getData() {
			String retStr = "";

			BDebug.d(TAG, "size --- " + mPayMethodActionList.size() + "  "
					+ mStatisticsEventList.size());
			// The first loop takes one action without a comma and the second appends the rest
			// after commas, e.g. two actions give "[{...},{...}]".
			if (!mPayMethodActionList.isEmpty()) {
				PayMethodAction pAction = null;
				while ((pAction = mPayMethodActionList.poll()) != null) {
					if (pAction != null) {
						retStr += pAction.toString();
					}
					break;
				}

				while ((pAction = mPayMethodActionList.poll()) != null) {
					if (pAction != null) {
						retStr += "," + pAction.toString();
					}
				}
				retStr = "[" + retStr + "]";
				return retStr;
			}

			// No finished action yet: report the queued start and square UI events, which stay
			// queued for the reback that follows
			PayMethodAction pAction = new PayMethodAction(mFlow);
			StatisticsEvent event = null;
			StatisticsEvent squareUI = null;
			for (StatisticsEvent e : mStatisticsEventList) {
				if (PayDataUtility.EVENT_TYPE_START.equals(e.getEventType())) {
					event = e;
				} else if (PayDataUtility.EVENT_TYPE_SQUARE_UI.equals(e.getEventType())) {
					squareUI = e;
				}
			}
			if (event != null) {
				pAction.setStartTime("0");
			}
			// The square UI time is an offset from the last queued start, e.g. 1000 and 1800 give
			// "800"; without both events it stays empty.
			if (event != null && squareUI != null) {
				pAction.setSquareUITime(
						squareUI.getTimeStamp() - event.getTimeStamp() + "");
			} else {
				pAction.setSquareUITime("");
			}
			retStr = "[" + pAction.toString() + "]";

			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
