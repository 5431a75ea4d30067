/*
 * Adapts Huafubao payment to LanveriaPayable. doLanveriaPayment stores the callback in
 * HuafubaoPayResultReceiveActivity and starts that activity with five values from the parameter
 * map. The constructor also builds a HuafubaoPay on the given context, so that isApkInstalled and
 * installApk can query or trigger plugin detection without a payment.
 */
package com.lanveria.payment.pay.huafubao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

/**
 * @Description: 话费宝支付
 */
public class HuafubaoPayWrapper implements LanveriaPayable {
	
	public  static final String TAG = HuafubaoPayWrapper.class.getSimpleName();
	
	private HuafubaoPay mHuafubaoPay;
	private Context mContext;
	
	public HuafubaoPayWrapper(Context context) {
		mContext = context;
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here. newInstance also replaces the shared HuafubaoPay, and the result activity replaces
		// it again when it starts.
		mHuafubaoPay = HuafubaoPay.newInstance((Activity) mContext);
	}
	
	public boolean isApkInstalled() {
		// Answers through the helper's isMobile_spExist without running detection.
		return (null != mHuafubaoPay) ? mHuafubaoPay.isHuafubaospExist() : false;
	}
	
	public void installApk() {
		if (null != mHuafubaoPay) {
			// Runs the helper's detectMobile_sp and discards its result; the same detection runs
			// again before each payment in startPay.
			mHuafubaoPay.initHuafubaopay();
		}
	}
	
	@Override
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap,
            LanveriaPayResultCallback callback) {
		// Stored before the activity starts, because the activity reads it when the result
		// arrives; a later payment overwrites it.
		HuafubaoPayResultReceiveActivity.sLanveriaPayResultCallback = callback;
		
		// Map keys read: "appid" as the game name, "amt" as the sum in yuan, "desc" as the product
		// name, "order" as the order number and "ptype" as the product type. The orderId and ext
		// arguments are not read.
		String gameName = BUtility.getResult(paramMap, "appid");
		String sum = BUtility.getResult(paramMap, "amt");
		String productName = BUtility.getResult(paramMap, "desc");
		String orderNumber = BUtility.getResult(paramMap, "order");
		String productType = BUtility.getResult(paramMap, "ptype");
		
		Log.d(TAG, "sum = " + sum);
		BDebug.d(TAG, "huafubao---  " + gameName + "  " + sum + "  " + productName + "  " + orderNumber + "  " + productType);
		// Started for a result with request code 0 on mContext, which must be an Activity for that
		// cast to succeed.
		Intent intent = new Intent(mContext, HuafubaoPayResultReceiveActivity.class);
		intent.putExtra(HuafubaoPayResultReceiveActivity.EXTRA_TAG_GAME_NAME, gameName);
		intent.putExtra(HuafubaoPayResultReceiveActivity.EXTRA_TAG_ORDER_ID, orderNumber);
		intent.putExtra(HuafubaoPayResultReceiveActivity.EXTRA_TAG_SUM, sum);
		intent.putExtra(HuafubaoPayResultReceiveActivity.EXTRA_TAG_PRODUCT_TYPE, productType);
		intent.putExtra(HuafubaoPayResultReceiveActivity.EXTRA_TAG_PRODUCT_NAME, productName);
		((Activity) mContext).startActivityForResult(intent, 0);
	}

}
