/*
 * Charges a payment by sending a carrier SMS once the user confirms a dialog that shows the amount
 * and description. On confirm, the ext string supplies the destination number and message prefix,
 * and the order number's last ten characters are appended. The text is sent with a PendingIntent
 * broadcast that carries a fresh token. A receiver registered on the application context matches
 * that token, unregisters itself and reports the send result through the callback. Without a
 * callback, it records the result through PayDataUtility with ptype 1 for success, 2 for failure
 * and 3 for cancel.
 */
package com.lanveria.payment.pay.huajian;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HuaJian implements LanveriaPayable {
	private static final String SMS_SUCCESS_ACTION = "com.lanveria.payment.pay.huajian.sms_success";
	private static final String EXTRA_SEND_TOKEN = "send_token";
	private SmsManager mSmsManager;
	private Context mContext;
	private Context application;
	private HuaJian sInstance;
	public static final String TAG = HuaJian.class.getSimpleName();

	/**
	 * Static, so all instances share it and each confirmed payment replaces it; it is registered
	 * on the application context, not on the activity.
	 */
	private static BroadcastReceiver receiver;
	public HuaJian(Context context){
		mSmsManager = SmsManager.getDefault();
		mContext = context;
		application = context.getApplicationContext();
	}
	
	public HuaJian getInstance(Context context){
		if(sInstance == null){
			sInstance = new HuaJian(context);
		}
		return sInstance;
	}
	
	@Override
	public void doLanveriaPayment(final String orderId,final String ext,
			HashMap<String, String> paramMap,final LanveriaPayResultCallback callback) {

		String sum = BUtility.getResult(paramMap, "amt");
		final String orderNumber = BUtility.getResult(paramMap, "order");
		String msg = "使用短信支付" + sum  + "元，购买" + BUtility.getResult(paramMap, "desc");
		
		
		BDialogUtil dialog = new BDialogUtil(mContext,true);
		
		dialog.showDialog(BConstant.getWeixinAlert(mContext, "prompt"), msg,
				mContext.getResources().getString(android.R.string.cancel), mContext.getResources()
						.getString(android.R.string.ok), new BDialogUtil.IDealDialog() {

					@Override
					public void okDeal(View v) {
						

						// If ext is null, confirming does nothing: no SMS is sent and no result is
						// reported.
						if (ext != null) {
							
							// The random token ties the sent-result broadcast to this payment, so
							// the receiver ignores broadcasts that carry any other token.
							final String sendToken = UUID.randomUUID().toString();
							Intent sentIntent = new Intent(SMS_SUCCESS_ACTION);
							sentIntent.setPackage(mContext.getPackageName());
							sentIntent.putExtra(EXTRA_SEND_TOKEN, sendToken);
							// The request code and action are fixed, so every payment shares one
							// PendingIntent, and FLAG_UPDATE_CURRENT replaces its token extra with
							// the newest one.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
									sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							//注册一个广播接收者
							
							
							receiver = new BroadcastReceiver() {
								
								@Override
								public void onReceive(Context context, Intent intent) {
									if (intent == null
											|| !sendToken.equals(intent.getStringExtra(EXTRA_SEND_TOKEN))) {
										return;
									}
									
									// The receiver unregisters on the first matching broadcast, so
									// when the text is split into several parts only the first
									// reported part result is handled.
									application.unregisterReceiver(this);
									
									if (getResultCode() != Activity.RESULT_OK) {
										if (callback != null) {
											callback.onFailure(
													LanveriaPayResultCodes.STATUS_FAILURE, "");
										}else{
											PayDataUtility.setPtype("2");
											PayDataUtility.addPayData("reback", "", "");
										}
										return;
									}
									
									Toast.makeText(mContext, 
											BConstant.getSendResult(mContext, "sendresult"), Toast.LENGTH_LONG).show();
									if (callback != null) {
										callback.onSuccess(
												LanveriaPayResultCodes.STATUS_SUCCESS, "");
									}else{
										PayDataUtility.setPtype("1");
										PayDataUtility.addPayData("reback", "", "");
									}
								}
							};
							
							application.registerReceiver(receiver, new IntentFilter(SMS_SUCCESS_ACTION));
							String cutOrderId = orderNumber;
							// Only the last ten characters are sent: order "ABCDEFGHIJKL" (12
							// chars) becomes "CDEFGHIJKL", and shorter numbers go unchanged.
							if (orderNumber.length() > 10) {
								cutOrderId = orderNumber
										.substring(orderNumber.length() - 10, orderNumber.length());
							}
							// ext is split on single spaces, so "12345 AB" sends "AB" plus the cut
							// order id to 12345; words after the second are dropped.
							String[] exts = ext.split(" ");
							if (exts.length >= 2) {
								String contentToSend = exts[1] + cutOrderId;
								String receiveNumber = exts[0];
								List<String> divideContents = mSmsManager.divideMessage(contentToSend);
								for (String text : divideContents) {
									Log.d(TAG, "receiveNumber = " + receiveNumber + ", text = " + text);
									mSmsManager.sendTextMessage(receiveNumber, null, text, pendingIntent, null);
								}

								BProgressDialogUtil.closeDialog(mContext);
							} else {
								// With fewer than two parts nothing is sent, so the receiver is
								// removed and no result is reported.
								application.unregisterReceiver(receiver);
							}
						}
					}

					@Override
					public void cancelDeal(View v) {
						if (callback != null) {
							callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
						}else{
							PayDataUtility.setPtype("3");
							PayDataUtility.addPayData("reback", "", "");
						}
						BProgressDialogUtil.closeDialog(mContext);
					}
				});

	}

}
