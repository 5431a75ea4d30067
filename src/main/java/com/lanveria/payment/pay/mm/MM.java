/*
 * Pays through the mm.purchasesdk Purchase singleton, ordering one unit of the given pay code. The
 * first payment in the process triggers init and shows a progress dialog. onInitFinish then closes
 * the dialog, marks the SDK inited and places the order from the fields stored by
 * doLanveriaPayment, while later payments order directly. onBillingFinish reports the outcome to
 * the callback, or to PayDataUtility with ptype 1 or 2 when there is no callback.
 */
package com.lanveria.payment.pay.mm;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MM implements LanveriaPayable, OnPurchaseListener {
	/**
	 * Static, so init is requested only until some instance receives onInitFinish.
	 */
	private static boolean sInited = false;
	private Purchase mPurchase;
	private String mOrderId = "";
	private LanveriaPayResultCallback mCallback;
	private Context mContext;
	public static final String TAG = MM.class.getSimpleName();
	private String mAppMMId = "";
	private String mAppKey = "";
	private String mPayCode = "";
	public MM(Context context){
		mContext = context;
	}
	
	@Override
	public void doLanveriaPayment(String orderId, String ext,
			HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {
		mCallback = callback;
		mPayCode = BUtility.getResult(paramMap, "paycode");
		mAppMMId = BUtility.getResult(paramMap, "appmmid");
		mAppKey = BUtility.getResult(paramMap, "appkey");
		BDebug.d("MM", "mPayCode:"+mPayCode+"    mAppMMId:"+mAppMMId);
		mOrderId = BUtility.getResult(paramMap, "order");
		Log.d(TAG, "mPayCode = " + mPayCode);
		
		mPurchase = Purchase.getInstance();
		mPurchase.setAppInfo(mAppMMId, mAppKey);

		// Until init has finished, every call starts init again, and the order is placed from
		// onInitFinish.
		if (!sInited) {
			BProgressDialogUtil.showDialog(mContext, null, "请稍后");
			mPurchase.init(mContext, this);
		}else{
			String tradeId = mPurchase.order(mContext, mPayCode, 1, mOrderId, this);
			Log.d(TAG, "tradeId = " + tradeId);
		}
	}

	/**
	 * This and the other empty handlers ignore download, apply, query and unsubscribe events.
	 */
	@Override
	public void onAfterApply() {
		
	}

	@Override
	public void onAfterDownload() {
		
	}

	@Override
	public void onBeforeApply() {
		
	}

	@Override
	public void onBeforeDownload() {
		
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		// Codes 102 and 104 count as success and pass the trade id as the message; every other
		// code is reported as failure.
		if(code==102||code==104){

			// On success, info must be non-null because the trade and order ids are read from it.
			String tradeId = (String) info.get("TradeID");
			String orderId = (String) info.get("OrderId");
			Log.d(TAG, "tradeId = " + tradeId + ", orderId = " + orderId);
			if (mCallback != null) {
				mCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, tradeId);
			}else{
				PayDataUtility.setPtype("1");
				PayDataUtility.addPayData("reback", "", "");
			}
		}else{
			if (mCallback != null) {
				mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
			}else{
				PayDataUtility.setPtype("2");
				PayDataUtility.addPayData("reback", "", "");
			}
		}
		// Closes the progress dialog in both branches; a dialog shown for init has already been
		// closed in onInitFinish.
		BProgressDialogUtil.closeDialog(mContext);
	}

	@Override
	public void onInitFinish(int code) {
		BProgressDialogUtil.closeDialog(mContext);
		Log.d(TAG, "init finish. code = " + code);
		// sInited becomes true whatever code init returned. The pending order is then placed at
		// once, using the fields saved by doLanveriaPayment.
		sInited = true;
		String tradeId = mPurchase.order(mContext, mPayCode, 1, mOrderId, this);
		Log.d(TAG, "tradeId = " + tradeId);
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		
	}

}
