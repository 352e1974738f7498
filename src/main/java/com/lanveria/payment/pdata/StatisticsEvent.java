/*
 * One timestamped statistics event: its type, its absolute time in milliseconds, and its pmode,
 * order id and ptype. StatisticsManager queues these events and pairs them by type to compute how
 * long each stage took.
 */
package com.lanveria.payment.pdata;

/**
 * 单次事件的数据
 */
public class StatisticsEvent {

	public static final String TAG = StatisticsEvent.class.getSimpleName();

	private String mEventType = "";
	private long mTimeStamp = 0;
	private String mPmode = "";
	private String mOrderId = "";
	private String mPtype = "";

	public StatisticsEvent(String eventType, long timeStamp, String pMode,
			String orderid) {
		setEventType(eventType);
		setTimeStamp(timeStamp);
		setPmode(pMode);
		setOrderId(orderid);
	}
	public void setPtype(String p) {
		mPtype = p;
	}
	public String getPtype() {
		return mPtype;
	}
	public String getEventType() {
		return mEventType;
	}

	public void setEventType(String eventType) {
		this.mEventType = eventType;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.mTimeStamp = timeStamp;
	}

	public String getPmode() {
		return mPmode;
	}

	public void setPmode(String pMode) {
		this.mPmode = pMode;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		this.mOrderId = orderId;
	}

	@Override
	public String toString() {
		String ret = null;

		// The time is printed relative to the manager's latest start, e.g. a stamp of 5300 with a
		// start of 5000 prints "300"; ptype is not included.
		ret = "{\"" + mEventType + "\", \""
				+ (mTimeStamp - StatisticsManager.getInstance().getStartTime())
				+ "\", \"" + mPmode + "\", \"" + mOrderId + "\"}";

		return ret;
	}
}
