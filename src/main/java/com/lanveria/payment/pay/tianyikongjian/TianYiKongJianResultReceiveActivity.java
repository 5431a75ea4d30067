/*
 * Bridges the payment flow and CTEStoreSDKActivity. onCreate repackages the launching intent's
 * extras into a bundle for that SDK screen, and onActivityResult maps its reply onto the static
 * callback set by TianYiKongJian. After reporting, the callback field is cleared, so one payment
 * is reported once. When no callback is set, the outcome is recorded through PayDataUtility
 * instead.
 */
package com.lanveria.payment.pay.tianyikongjian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BDebug;
import com.estore.ui.CTEStoreSDKActivity;

public class TianYiKongJianResultReceiveActivity extends Activity {

	public static final String TAG = TianYiKongJianResultReceiveActivity.class
			.getSimpleName();

	/**
	 * The field is static so it outlives the gap between the launcher setting it and this activity
	 * being created. It is reset to null after each reported result.
	 */
	public static LanveriaPayResultCallback sLanveriaPayResultCallback = null;

	// Test for debug
	private static boolean isTest = false;

	public TianYiKongJianResultReceiveActivity() {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent inIntent = getIntent();
		String orderId = inIntent.getStringExtra("orderId");
		String channelId = inIntent.getStringExtra("channelId");
		String appCode = inIntent.getStringExtra("appCode");
		String desc = inIntent.getStringExtra("desc");
		String price = inIntent.getStringExtra("amt");

        // An absent or empty channel id is sent to the SDK as "0".
        if (TextUtils.isEmpty(channelId)) {
            channelId = "0";
        }
		if (TextUtils.isEmpty(appCode)) {
			// This is thrown from onCreate, so a missing appCode stops the activity before the SDK
			// screen opens, and no result reaches the callback.
			throw new IllegalArgumentException("appcode is null !");
		}

		BDebug.d("TianYiKongJianResultReceiveActivity", orderId + " 1  "
				+ channelId + " 2  " + appCode + "  3 " + desc
				+ " 4 " + price);

		Intent intent = new Intent();
		intent.setClass(this, CTEStoreSDKActivity.class);
		Bundle bundle = new Bundle();
		// The SDK bundle uses its own keys: amt travels as "price", orderId as "requestId" and
		// desc as "chargeName". The screen is requested horizontal and priceType is fixed at 0.
		bundle.putString("appcode", appCode);
		bundle.putString("channelId", channelId);
		bundle.putBoolean("ScreenHorizontal", true);
		bundle.putString("chargeName", desc);
		bundle.putInt("priceType", 0);
		bundle.putString("price", price);
		bundle.putString("requestId", orderId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Bundle extras = data.getExtras();
			// Only the "resultCode" int in the extras decides the outcome; the activity-level
			// resultCode and requestCode are not looked at. Values 0 and 1 both count as success
			// and any other value as failure. getInt returns 0 for a missing key, so a missing key
			// also takes the success branch.
			int payResultCode = extras.getInt("resultCode");
			switch (payResultCode) {
			case 1:
			case 0:
				String orderSn = extras.getString("orderSn");
				String channelId = extras.getString("channelId");

				Log.d(TAG, "pay success. orderSn = " + orderSn);
				Log.d(TAG, "channelId = " + channelId);

				Toast.makeText(TianYiKongJianResultReceiveActivity.this,
						com.lanveria.payment.util.BConstant.getSendResult(this,
						"sendresult"), Toast.LENGTH_LONG)
						.show();

				// With no callback, ptype "1" marks success in the recorded pay data, while the
				// failure paths record "2".
				if (sLanveriaPayResultCallback != null) {
					sLanveriaPayResultCallback.onSuccess(
							LanveriaPayResultCodes.STATUS_SUCCESS, orderSn);
					sLanveriaPayResultCallback = null;
				} else {
					PayDataUtility.setPtype("1");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			default:
				Toast.makeText(
						TianYiKongJianResultReceiveActivity.this,
						com.lanveria.payment.util.BConstant.getPaymentFail(this,
								"paymentFail"), Toast.LENGTH_SHORT)
						.show();
				if (sLanveriaPayResultCallback != null) {
					sLanveriaPayResultCallback.onFailure(
							LanveriaPayResultCodes.STATUS_FAILURE, "");
					sLanveriaPayResultCallback = null;
				} else {
					PayDataUtility.setPtype("2");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;

			}
			// finish() runs after either branch, so this activity does not remain on the stack
			// once the result is delivered.
			finish();
		} else {
			// no result data (the user left the store): a failed payment
			Toast.makeText(
					TianYiKongJianResultReceiveActivity.this,
					com.lanveria.payment.util.BConstant.getPaymentFail(this,
							"paymentFail"), Toast.LENGTH_SHORT).show();
			// This is the same failure reporting as the default case, used when the SDK returns no
			// data at all.
			if (sLanveriaPayResultCallback != null) {
				sLanveriaPayResultCallback.onFailure(
						LanveriaPayResultCodes.STATUS_FAILURE, "");
				sLanveriaPayResultCallback = null;
			} else {
				PayDataUtility.setPtype("2");
				PayDataUtility.addPayData("reback", "", "");
			}
			finish();
		}
	}
}
