/*
 * Starts a credit-card union pay by storing the callback statically and launching
 * UnionCreditPayResultReceiveActivity, passing the order XML from ext under "union_xml".
 */
package com.lanveria.payment.pay.unioncredit;

import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.unionpay.UnionPayWrapper;

import java.util.HashMap;

/**
 * 银联信用卡充值处理Wrapper
 *
 */
public class UnionCreditPayWrapper extends UnionPayWrapper {

	public UnionCreditPayWrapper(Context context) {
		super(context);
	}
	@Override
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {
		// This is set before the launch. A payment started earlier whose result has not yet
		// arrived loses its callback to this one.
		UnionCreditPayResultReceiveActivity.sLanveriaPayResultCallback = callback;
		
		Intent resultReceiveIntent = new Intent(mContext , UnionCreditPayResultReceiveActivity.class);
		resultReceiveIntent.putExtra("union_xml", ext);
		mContext.startActivity(resultReceiveIntent);
	}

}
