/*
 * Hosts one Huafubao payment. Started with order data in its Intent, it creates a fresh
 * HuafubaoPay bound to itself and starts the payment. It then reads the result in onActivityResult
 * and reports it through the static sLanveriaPayResultCallback, which HuafubaoPayWrapper sets
 * before starting it. Without a callback, the outcome is recorded in PayDataUtility as a "reback"
 * entry instead. The activity finishes after any result.
 */
package com.lanveria.payment.pay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;

/**
 * @Description: 话费宝支付
 */
public class HuafubaoPayResultReceiveActivity extends Activity {
	
	public  static final String TAG                  = HuafubaoPayResultReceiveActivity.class.getSimpleName();

	public static final String EXTRA_TAG_GAME_NAME   = "game_name";
	public static final String EXTRA_TAG_ORDER_ID    = "order_id";
	public static final String EXTRA_TAG_SUM         = "sum";
	public static final String EXTRA_TAG_PRODUCT_TYPE = "product_type";
	public static final String EXTRA_TAG_PRODUCT_NAME = "product_name";
	
	/**
	 * Static, so the wrapper can hand over the callback without the Intent; it stays set after
	 * this activity finishes.
	 */
	public static LanveriaPayResultCallback sLanveriaPayResultCallback;
	
	private String mGameName;
	private String mOrderId;
	private String mSum;
	private String mProductName;
	private String mProductType;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mGameName = intent.getStringExtra(EXTRA_TAG_GAME_NAME);
        mOrderId = intent.getStringExtra(EXTRA_TAG_ORDER_ID);
        mSum = intent.getStringExtra(EXTRA_TAG_SUM);
        mProductType = intent.getStringExtra(EXTRA_TAG_PRODUCT_TYPE);
        mProductName = intent.getStringExtra(EXTRA_TAG_PRODUCT_NAME);
        
		Log.d(TAG, "start to pay");
		// newInstance replaces the shared HuafubaoPay, so the instance made in
		// HuafubaoPayWrapper's constructor is not the one that pays.
		HuafubaoPay.newInstance(this).doLanveriaPayment(mOrderId, mSum, mProductName, mProductType);

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "in onActivityResult");

		// Only results carrying HuafubaoPay.HUAFUBAO_REQUEST_CODE are examined; any other result
		// falls through to finish() with nothing reported.
		if(requestCode == HuafubaoPay.HUAFUBAO_REQUEST_CODE){
			// No data counts as a failure. With a callback, ptype is left unchanged; without one,
			// ptype is set to "2" and a "reback" entry is added.
			if (data == null) {
				if (null != sLanveriaPayResultCallback) {
					sLanveriaPayResultCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
				} else {
					PayDataUtility.setPtype("2");
					PayDataUtility.addPayData("reback", "", "");
				}
			} else {
				// Bundle.getBoolean gives false when "succ" is absent, so a missing flag takes the
				// failure branch.
				boolean succ = data.getExtras().getBoolean("succ");
				if(succ){
					if (null != sLanveriaPayResultCallback) {
						// Success sets ptype "1" on both the callback and no-callback paths;
						// failure sets "2" on both.
						PayDataUtility.setPtype("1");
						sLanveriaPayResultCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
					} else {
						PayDataUtility.setPtype("1");
						PayDataUtility.addPayData("reback", "", "");
					}
				}else{
					if (null != sLanveriaPayResultCallback) {
						PayDataUtility.setPtype("2");
						sLanveriaPayResultCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
					} else {
						PayDataUtility.setPtype("2");
						PayDataUtility.addPayData("reback", "", "");
					}
				}
			}
		}
		// Runs for every result, matching or not, so this activity never outlives one
		// onActivityResult call.
		finish();
	}

}
