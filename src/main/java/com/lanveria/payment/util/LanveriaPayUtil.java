package com.lanveria.payment.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.HashMap;

/**
 * @自定义职责：对外接口
 */
public class LanveriaPayUtil {
	/**
	 * @函数功能：充值的入口
	 * @参数： @param context
	 * @参数： @param parameterMap
	 * @参数： @param callback
	 * @返回值 void
	 */
	public static void pay(final Context context, HashMap parameterMap,
			LanveriaPayResultCallback callback) {
		// If the check fails, nothing happens and the callback is never called.
		if (BUtility.checkParameter(context, parameterMap)) {
			pdataInit(context, parameterMap);
			Intent intent = new Intent(context, MainActivity.class);
			// Parameters reach the activity through static fields, so a later call replaces those
			// of an earlier one.
			MainActivity.mParameterMap = parameterMap;
			MainActivity.mIPayCallback = callback;
			context.startActivity(intent);
		}
	}
	/**
	 * @函数功能：一键支付入口
	 * @参数： @param context
	 * @参数： @param parameterMap
	 * @参数： @param callback
	 * @返回值 void
	 */
	public static void paySimple(final Context context,
			final HashMap parameterMap, final LanveriaPayResultCallback callback) {
		// Without a SIM, the one-key dialog is skipped.
		if (BUtility.isSimExists(context)) {
			if (BUtility.checkParameter(context, parameterMap)) {
				// "amt" must be a String that parses as a float. The cast truncates, so 30.9
				// becomes 30 and still uses the one-key dialog, while 31 goes to full payment.
				float amount = Float.parseFloat((String)parameterMap.get("amt"));
				if ((int) amount > 30) {
					pay(context, parameterMap, callback);
				} else {
					final OneBondPay onePay = new OneBondPay(context, true);// 默认返回按钮可以操作
					onePay.showDialog(parameterMap,
							new OneBondPay.IOnePayDialog() {
								@Override
								public void okPay(View view) {
									// Statistics start only on confirm. goOtherPay calls pay,
									// which starts them itself.
									pdataInit(context, parameterMap);
									paySms(context, parameterMap, callback);
								}

								@Override
								public void goOtherPay(View view) {
									pay(context, parameterMap, callback);
								}
							});

				}
			}
		} else {
			pay(context, parameterMap, callback);
		}
	}
	/**
	 * @函数功能：一键支付，直接发送短信业务
	 * @参数： @param context
	 * @参数： @param parameterMap
	 * @参数： @param callback
	 * @返回值 void
	 */
	public static void paySms(final Context context,
			final HashMap parameterMap, final LanveriaPayResultCallback callback) {
		if (BUtility.checkParameter(context, parameterMap)) {
			BUtility.smsPay(context, parameterMap, new LanveriaPayResultCallback() {
				
				@Override
				public void onSuccess(LanveriaPayResultCodes resultCode, String resultMsg) {
					// ptype "1" marks success and "2" failure. The "reback" event is added before
					// the data is sent, then the caller hears the outcome.
					PayDataUtility.setPtype("1");
					PayDataUtility.addPayData("reback", "", "");
					PayDataUtility.sendPayData(parameterMap);
					if (callback != null) {
						callback.onSuccess(resultCode, resultMsg);
					}
				}
				
				@Override
				public void onFailure(LanveriaPayResultCodes resultCode, String resultMsg) {
					PayDataUtility.setPtype("2");
					PayDataUtility.addPayData("reback", "", "");
					PayDataUtility.sendPayData(parameterMap);
					if (callback != null) {
						callback.onFailure(resultCode, resultMsg);
					}
				}
			});
		}
	}
	
	/**
	 * @函数功能：pdata初始化
	 * @参数： @param context
	 * @参数： @param parameterMap
	 * @返回值 void
	 */
	private static void pdataInit(Context context,HashMap parameterMap){
		String flow = (String)parameterMap.get("flow");
		StatisticsManager.getInstance().init(context, flow, parameterMap);
		// Earlier events are cleared after init, before the "start" event is added.
		StatisticsManager.getInstance().clearEvent();
		PayDataUtility.addPayData("start", "", "");
	}

}
