/*
 * Starts a carrier billing payment through the com.unicom.dcLoader Utils SDK, using values from
 * the result map. The SDK is initialised only once per process, guarded by the static hasInit
 * flag. Each call then sets base info with the union URL and pays with the order id normalised to
 * exactly 24 characters. Results come back to PayResultListener, which passes the flag to the
 * callback. Without a callback, it records PayDataUtility ptype codes 1, 2 and 3 instead.
 */
package com.lanveria.payment.pay.liantongwo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class LianTongPay {

	private Context mContext;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;
	public static final int OTHERPAY = 6;
	public static final int ALIPAY_WAP = 7;
	/**
	 * Static, so init runs once for all instances, and the listener passed to init belongs to
	 * whichever instance ran it first.
	 */
	public static boolean hasInit = false;
	/**
	 * Held until the first result arrives, then cleared so that later results go to PayDataUtility
	 * instead.
	 */
	private LanveriaPayResultCallback mCallback;
	public LianTongPay(Context context)
	{
		mContext = context;
	}

	public void doLanveriaPayment(HashMap<String, String> jsonResult, final LanveriaPayResultCallback callback){
		mCallback = callback;

		String orderid = BUtility.getResult(jsonResult, "order");
		String appid = BUtility.getResult(jsonResult, "woAppid");
		String cpCode = BUtility.getResult(jsonResult, "cpcode");
		String cpId = BUtility.getResult(jsonResult, "cpid");
		String vacCode = BUtility.getResult(jsonResult,"vacCode");
		String customCode = BUtility.getResult(jsonResult, "consumeCode");
		
		StringBuilder testBuilder = new StringBuilder();
		testBuilder.append(appid)
		.append("&cpCode=")
		.append(cpCode)
		.append("&cpId=")
		.append(cpId)
		.append("&vacCode=")
		.append(vacCode)
		.append("&customCode=")
		.append(customCode);
		BDebug.d("LianTongPay", testBuilder.toString());
		String unionUrl = BConstant.getLianTongWoUrl(mContext, "union_url");
		String desc = BUtility.getResult(jsonResult, "desc");
		String pamount = BUtility.getResult(jsonResult, "amt");
		String company = BUtility.getResult(jsonResult, "company");
		String phone = BUtility.getResult(jsonResult, "phone");
		String game = BUtility.getResult(jsonResult, "gamename");
		// A non-numeric amount throws NumberFormatException here, before any SDK call; pay
		// receives the raw string, not this float.
		float amt =Float.parseFloat(pamount);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(unionUrl)
		.append(desc)
		.append("   ")
		.append(pamount)
		.append("   ")
		.append(company)
		.append("   ")
		.append(phone)
		.append("   ")
		.append(game);
		
		BDebug.d("LianTongPay", stringBuilder.toString());
		if (!hasInit) {
			Utils.getInstances().init(mContext,appid, cpCode, cpId,company, phone, game,
					new PayResultListener());
			hasInit = true;
		}
		// setBaseInfo runs before every payment, even after init, so the union URL is applied on
		// each call.
		Utils.getInstances().setBaseInfo(mContext, true, false, unionUrl);
		Utils.getInstances().pay(mContext,vacCode,customCode,
				desc,pamount,handleOrderId(orderid),
				"uid",Utils.VacMode.single,new PayResultListener());
	}

	
	
	/**
	 * Longer ids keep their last 24 characters and shorter ids are right-padded with '0', so
	 * "12345" becomes "12345" followed by 19 zeros; a null id throws at length().
	 */
	private String handleOrderId(String oldOrderId){
		String orderId;
		if(oldOrderId.length()>24){
			orderId = oldOrderId.substring(oldOrderId.length() - 24);
		}else if(oldOrderId.length()<24){
			int oLength = oldOrderId.length() ;
			int addLength = 24 - oLength;
			StringBuffer sbBuffer = new StringBuffer();
			for(int i=0;i<addLength;i++){
				sbBuffer.append("0");
			}
			orderId = oldOrderId + sbBuffer.toString();
		}else{
			orderId = oldOrderId;
		}
		Log.d("orderId", orderId);
		return orderId;
	}
	
	/**
	 * Each result reaches the callback at most once because mCallback is nulled after use; SUCCESS
	 * and FAILED also show a toast, but CANCEL does not.
	 */
	class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int returnCode,
				String msg) {
			// flag is matched against SUCCESS, FAILED and CANCEL; any other value is ignored.
			switch (flag) {
			case SUCCESS:
				Toast.makeText(mContext, "支付短信发送成功",Toast.LENGTH_SHORT)
						.show();
				if (mCallback != null) {
					mCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
					mCallback = null;
				}else{
					PayDataUtility.setPtype("1");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			case CANCEL:

				if (mCallback != null) {
					mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
					mCallback = null;
				}else{
					PayDataUtility.setPtype("3");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			case FAILED:
				Toast.makeText(mContext, "支付短信发送失败",Toast.LENGTH_SHORT)
						.show();
				if (mCallback != null) {
					mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
					mCallback = null;
				}else{
					PayDataUtility.setPtype("2");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			default:
				break;
			}

		}
	}

 }
