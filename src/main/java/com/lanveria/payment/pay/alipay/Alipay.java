/*
 * Wraps SecurePayService. initAlipay checks that the service is installed and offers an install
 * dialog if not. doLanveriaPayment stores the callback and starts the payment with mHandler as the
 * reply target. The reply arrives as JSON text in msg.obj: resultStatus "9000" leads to onSuccess
 * and any other status to onFailure. The statistics ptype is set to "1" or "2" before that.
 */
package com.lanveria.payment.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alipay.android.app.SecurePayService;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDialogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 支付宝安全支付：订单信息交给安全支付服务，结果由 mHandler 回报
 */
public class Alipay implements LanveriaPayable {
	public static final String TAG = Alipay.class.getSimpleName();
	public static final String STATUS_SUCCESS = "9000";
	/**
	 * mHandler does not check msg.what, so every message sent to it is treated as a payment reply.
	 */
	private static final int MSG_PAY = 1;

	private Context mContext;
	private LanveriaPayResultCallback mCallback;

	public static Alipay newInstance(Context context) {
		return new Alipay(context);
	}

	private Alipay(Context context) {
		mContext = context;
	}

	/**
	 * 安全支付服务已安装时为 true；未安装时提示安装并返回 false
	 */
	public boolean initAlipay() {
		if (SecurePayService.isInstalled(mContext)) {
			return true;
		}
		BDialogUtil dialog = new BDialogUtil(mContext, true);
		dialog.showDialog(BConstant.getWeixinAlert(mContext, BConstant.WEIXIN_ALERT_KEY),
				BConstant.getMoreSetUpMessage(mContext, BConstant.MORESETUPMESSAGE_KEY),
				mContext.getResources().getString(android.R.string.cancel),
				mContext.getResources().getString(android.R.string.ok),
				new BDialogUtil.IDealDialog() {
					@Override
					public void okDeal(View v) {
						SecurePayService.install(mContext);
					}

					@Override
					public void cancelDeal(View v) {
					}
				});
		// Returns false right after showing the dialog. The install starts only if the user taps
		// ok, so callers must check again later.
		return false;
	}

	@Override
	public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		mCallback = callback;
		SecurePayService.pay(mContext, orderId, mHandler, MSG_PAY);
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * Alipay. That thread must have a looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = (String) msg.obj;
			Log.d(TAG, response);
			// With no callback stored, only a "reback" event is recorded and the reply is dropped.
			if (mCallback == null) {
				PayDataUtility.addPayData("reback", "", "");
				return;
			}
			try {
				String status = new JSONObject(response).getString("resultStatus");
				if (STATUS_SUCCESS.equals(status)) {
					// ptype is set before the callback, so statistics events recorded during the
					// callback carry this outcome.
					PayDataUtility.setPtype("1");
					mCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
				} else {
					PayDataUtility.setPtype("2");
					mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
				}
			} catch (Exception e) {
				// A reply that is not JSON or has no resultStatus is only printed, and the
				// callback is never called.
				e.printStackTrace();
			}
		}
	};
}
