/*
 * Collects timed payment events in a queue and turns each flow into one PayMethodAction summary
 * when its reback event arrives, then sends the summaries in a background GET. init must run
 * first, because it stores the context and the request values that the upload uses.
 * addStatisticsEvent fills the queues and sendAll drains them. Both queues are guarded by the
 * singleton's monitor, which the upload task also takes while reading them.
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

public class StatisticsManager {
	public final static String TAG = StatisticsManager.class.getSimpleName();
	private static StatisticsManager sInstance = null;
	private Queue<StatisticsEvent> mStatisticsEventList = new LinkedList<StatisticsEvent>();	
	private Queue<PayMethodAction> mPayMethodActionList = new LinkedList<PayMethodAction>();	
	private Context mContext;
	//入口
	private String mFlow;
	private String mAmt;
	private String mMid = null;
	private String mAppId;
	private String mSid;
	private String mSitemid;
	private long mStartTime;
	private boolean mInited = false;
	
	/**
	 * Lazily creates one shared instance, so every caller works on the same queues.
	 */
	public static StatisticsManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatisticsManager();
		}
		
		return sInstance;
	}
	
	public void init(Context context, String flow, HashMap parameterMap) {
		mFlow = flow;
		mContext = context;
		mAppId = (String)parameterMap.get("appid");
		mSid = (String)parameterMap.get("sid");
		mSitemid = (String)parameterMap.get("sitemid");
		mAmt = (String)parameterMap.get("amt");
		mMid = (String)parameterMap.get("mid");
		mInited = true;
	}
	
	/**
	 * Does nothing when BUtility reports no network, and the queues are then kept for a later
	 * call.
	 */
	public void sendAll(HashMap parameterMap) {
		if (BUtility.getAlertOfNetWork(mContext)) {
			new SendEventTask(parameterMap).execute();
		}
	}
	
	/**
	 * Appends the event. A reback event then drains the whole queue, itself included, into one
	 * PayMethodAction whose times are offsets from the latest start event seen before them. For
	 * example, start 1000, squareUI 1300, createOrder 1800 and reback 4000 give 300, 800 and 3000;
	 * an event seen before any start gets an empty time.
	 */
	public synchronized void addStatisticsEvent(StatisticsEvent event) {
		mStatisticsEventList.add(event);
		StatisticsEvent startEvent = null;
		StatisticsEvent squareUIEvent = null;
		
		if (event.getEventType().equals("reback")) {
			StatisticsEvent findEvent = null;
			PayMethodAction pma = new PayMethodAction(mFlow);
			find: while (true) {
				findEvent = mStatisticsEventList.poll();
				if (findEvent == null) {
					// Once the queue is drained, only the last start and squareUI events are put
					// back, so they stay available to the next flow and to getData.
					mPayMethodActionList.add(pma);
					if (startEvent != null)	{
						mStatisticsEventList.add(startEvent);
					}
					if (squareUIEvent != null) {
						mStatisticsEventList.add(squareUIEvent);
					}
					
					break find;
				} 
				// Each start event resets the reference point, so a later start replaces an
				// earlier one for the events after it.
				if (findEvent.getEventType() != null && findEvent.getEventType().equals("start")) {
					startEvent = findEvent;
					pma.setStartTime("0");
				}
				Log.d(TAG, "in while");
				if (findEvent.getEventType() != null && findEvent.getEventType().equals("squareUI")) {
					squareUIEvent = findEvent;
					if (startEvent != null) {
						pma.setSquareUITime(findEvent.getTimeStamp()-startEvent.getTimeStamp()+"");
					} else {
						pma.setSquareUITime("");
					}
				}
				if (findEvent.getEventType() != null && findEvent.getEventType().equals("createOrder")) {
					if (startEvent != null) {
						pma.setCreateOrderTime(findEvent.getTimeStamp()-startEvent.getTimeStamp()+"");
					} else {
						pma.setCreateOrderTime("");
					}
					// A null or empty pmode or order id is skipped, leaving any value set by an
					// earlier event.
					if (findEvent.getPmode() != null && !findEvent.getPmode().equals("")) {
						pma.setPmode(findEvent.getPmode());
					}
				}
				
				if (findEvent.getEventType() != null && findEvent.getEventType().equals("finishOrder")) {
					if (startEvent != null) {
						pma.setFinishOrderTime(findEvent.getTimeStamp()-startEvent.getTimeStamp()+"");
					} else {
						pma.setFinishOrderTime("");
					}
					if (findEvent.getPmode() != null && !findEvent.getPmode().equals("")) {
						pma.setPmode(findEvent.getPmode());
					}
					if (findEvent.getOrderId() != null && !findEvent.getOrderId().equals("")) {
						pma.setOrderId(findEvent.getOrderId());
					}
				}
				
									
				if (findEvent.getEventType() != null && findEvent.getEventType().equals("reback")) {
					if (startEvent != null) {
						pma.setRebackTime(findEvent.getTimeStamp()-startEvent.getTimeStamp()+"");
					} else {
						pma.setRebackTime("");
					}
					if (findEvent.getPmode() != null && !findEvent.getPmode().equals("")) {
						pma.setPmode(findEvent.getPmode());
					}
					if (findEvent.getPtype() != null && !findEvent.getPtype().equals("")) {
						pma.setPtype(findEvent.getPtype());
					}
				}
			}
		}
		// mStartTime keeps the timestamp of the most recent start event.
		if (event.getEventType().equals("start")) {
			setStartTime(event.getTimeStamp());
		}
	}
	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}
	
	private class SendEventTask extends AsyncTask<String, Integer, String> {
		private HashMap parameterMap;
		public SendEventTask(HashMap parameterMap) {
			this.parameterMap = parameterMap;
		}
		
		@Override
		protected String doInBackground(String... params) {
			HashMap hashMap = new HashMap();
			hashMap.put("sid", mSid);
			hashMap.put("appid", mAppId);
			hashMap.put("sitemid", mSitemid);
			hashMap.put("flow", mFlow + "");
			hashMap.put("dev", BUtility.getDeviceName());
			hashMap.put("network", BUtility.getNetworkType(mContext));
			hashMap.put("screen", BUtility.getScreenResolution(mContext));
			hashMap.put("origin", mFlow + "");
			hashMap.put("uixy", BUtility.getScreenOrientation(mContext) + "");
			hashMap.put("amount", mAmt);
			// mid defaults to "0" when init received none.
			hashMap.put("mid", mMid != null ? mMid : "0");
			String taskArr;
			// The queues are drained under the manager's lock, as the calling thread adds to them.
			synchronized (StatisticsManager.this) {
				taskArr = getData();
			}
			Log.d(TAG, taskArr);
			hashMap.put("data", taskArr);
			BHttpRequest.requestNewGet(mContext, BConstant.getPayApiCnHost(mContext, "payNewHost", parameterMap) 
					+ "behavior/pay", hashMap);

			return null;
		}

		/**
		 * Runs under the manager's lock. With summaries queued, it joins their toString forms into
		 * a bracketed, comma-separated list and empties that queue. Otherwise it polls up to two
		 * events and reports the second's offset from the first as the squareUI time, so 1000 and
		 * 1300 give 300, without checking the event types.
		 */
		private String getData() {
			String result = "";
			BDebug.d(TAG, "size --- " + mPayMethodActionList.size() + "  " + mStatisticsEventList.size());
			if (!mPayMethodActionList.isEmpty()) {
				PayMethodAction pma = mPayMethodActionList.poll();
				if (pma != null)
					result += pma.toString();
				PayMethodAction pmaTemp = null;
				while (true) {
					pmaTemp = mPayMethodActionList.poll();
					if (pmaTemp == null) 
						break;
					result += "," + pmaTemp.toString();
				}
				
				result = "[" + result + "]";
			} else {
				PayMethodAction pmaTemp = new PayMethodAction(mFlow);
				StatisticsEvent event = null;
				StatisticsEvent event2 = null;
				event = mStatisticsEventList.poll();
				if (event != null)
					pmaTemp.setStartTime("0");
				event2 = mStatisticsEventList.poll();
				// event2 can only be non-null when event is non-null, since both are polled from
				// the same FIFO queue.
				if (event2 != null)
					pmaTemp.setSquareUITime(event2.getTimeStamp()-event.getTimeStamp()+"");
				else
					pmaTemp.setSquareUITime("");
				result = "[" + pmaTemp.toString() + "]";
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Drops every pending event and summary, under the same lock as the other queue operations.
	 */
	public synchronized void clearEvent() {
		mStatisticsEventList.clear();
		mPayMethodActionList.clear();
	}
}
