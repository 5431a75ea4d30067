/*
 * Starts a UnionPay payment: it stores the caller's callback in UnionPayResultReceiveActivity's
 * static field and launches that activity with the request XML passed as ext.
 */
package com.lanveria.payment.pay.unionpay;

import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;

import java.util.HashMap;

/**
 * 中国银联支付的调用入口封装类。
 */
public class UnionPayWrapper implements LanveriaPayable {
    
    /** The log's TAG. */
    public static final String TAG = UnionPayWrapper.class.getSimpleName();
    
    /**
     * Android运行环境的上下文。
     */
    protected Context mContext;

    /**
     * 构建{@link UnionPayWrapper}类实体。
     * @param context Android运行环境的上下文。
     */
    public UnionPayWrapper(Context context) {
        mContext = context;
    }

    /* (non-Javadoc)
     * @see com.lanveria.payment.pay.interfaces.LanveriaPayable#doLanveriaPayment(java.lang.String, java.lang.String, java.util.HashMap, com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback)
     */
    @Override
    public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {
    	// The callback has to be set before the activity starts, because onResume reads this
    	// static field when a result arrives; a second call overwrites the first caller's
    	// callback.
    	UnionPayResultReceiveActivity.sLanveriaPayResultCallback = callback;
		
    	Intent intent = new Intent(mContext, UnionPayResultReceiveActivity.class);
    	// ext has to hold the request XML; it is stored under EXTRA_TAG_XML, which the activity's
    	// onCreate reads into mXml.
    	intent.putExtra(UnionPayResultReceiveActivity.EXTRA_TAG_XML, ext);
    	mContext.startActivity(intent);
    }
}
