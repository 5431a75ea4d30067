/*
 * Immutable record. The time is read from System.currentTimeMillis when the object is built, so it
 * marks when the event was created, not when it is sent.
 */
package com.lanveria.payment.pdata;

/**
 * One statistics event: its type ("start", "squareUI", "createOrder", "finishOrder", "reback"),
 * when it happened, and the channel, order and ptype it carries.
 */
public class StatisticsEvent {
	private String mEventType;
	private long mTimeStamp;
	private String mPmode;
	private String mOrderId;
	private String mPtype;

	public StatisticsEvent(String eventType, String pmode, String orderId, String ptype) {
		mEventType = eventType;
		mTimeStamp = System.currentTimeMillis();
		mPmode = pmode;
		mOrderId = orderId;
		mPtype = ptype;
	}

	public String getEventType() {
		return mEventType;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public String getPmode() {
		return mPmode;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPtype() {
		return mPtype;
	}
}
