/*
 * Drives a Huafubao payment. It converts a yuan amount to cents, picks a goods id from the amount
 * and product type, checks the plugin through MobileSecurePayHelper, and hands the request map to
 * the Huafubao object. This object is also the HuafubaoListener the library reports errors to.
 * checkResult turns an onActivityResult call carrying HUAFUBAO_REQUEST_CODE into OnResultListener
 * calls. One static instance is shared: newInstance replaces it, and getInstance returns it
 * without changing its Activity.
 */
package com.lanveria.payment.pay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.util.BDialogUtil;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 话费宝支付
 */
public class HuafubaoPay implements HuafubaoListener{
	
	private static final String TAG = "Huafubao测试";
	
	private static final String MERID = "YOUR_UMPAY_MER_ID";
	
	private Huafubao mHuafubao;
	private MobileSecurePayHelper mHelper;

	private static boolean isDebugMode = false;
	/**
	 * Package-visible so that HuafubaoPayResultReceiveActivity compares against the same value
	 * that checkResult uses.
	 */
	static int HUAFUBAO_REQUEST_CODE = 5544 + 10;
	/**
	 * Compared with the parsed productType only when the amount is 30.
	 */
	private static int PRODUCT_TYPE_GOLD_COIN = 0;
	private static int PRODUCT_TYPE_VIP = 3;
	
	private static HuafubaoPay mHuafubaopay = null;
	
	private Activity		   mActivity;
	private OnResultListener mListener = null;

	/**
	 * 设置调试模式
	 * @param boolean mode true表示打印输出信息
	 * @return
	 */
	public static void setDebugMode(boolean mode) {
		isDebugMode = mode;
	}
	
	/**
	 * 调试模式打印输出toast信息
	 * @param String msg 待输出的信息
	 * @return
	 */
	protected void debugToast(String msg) {
		if (isDebugMode) {
			Toast.makeText(mActivity, TextUtils.isEmpty(msg) ? "" : msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 调试模式打印输出Log信息
	 * @param String msg 待输出的信息
	 * @return
	 */
	protected void debugLog(String msg) {
		if (isDebugMode) {
			Log.i(TAG, TextUtils.isEmpty(msg)? "" : msg);
		}
	}
	
	public static HuafubaoPay getInstance(Activity activity) {
		// An existing instance is returned as is, still holding the Activity it was built with.
		if (null == mHuafubaopay) {
			mHuafubaopay = new HuafubaoPay(activity);
		}
		return mHuafubaopay;
	}
	
	public static HuafubaoPay newInstance(Activity activity) {
		mHuafubaopay = new HuafubaoPay(activity);
		return mHuafubaopay;
	}
	
	protected HuafubaoPay(Activity activity) {
		mActivity = activity;
		// Both the library object and the plugin helper are tied to this Activity; passing this
		// makes onError the library's error listener.
		mHuafubao =new Huafubao(mActivity,this);
		mHelper = new MobileSecurePayHelper(mActivity);
	}

	/**
	 * 检查话付宝支付插件是否安装。
	 * @return 已安装返回true, 未安装返回false
	 */
	public boolean isHuafubaospExist(){
		return mHelper.isMobile_spExist();
	}

	/**
	 * 初始化话付宝支付插件
	 * @return
	 */
	public boolean initHuafubaopay(){
		return mHelper.detectMobile_sp();
	}


	/**
	 * 启动插件，并将参数传递给它
	 * 
	 * @param String merId 商户id
	 * @param String goodsId 商品id
	 * @param String orderId 订单号
	 * @param String merdate 商户日期 (yyyyMMdd)
	 * @param String amount 充值的金额，单位分
	 * @param String merPriv 商户私有域,在交易完成后,会同样返回给商户
	 * @param String expand 扩展域
	 * @param String goodsInf 商品信息
	 * @return
	 */
	private void startPay(String merId, String goodsId, String orderId, String merDate, String amount, String merPriv, String expand, String goodsInf){
		// Plugin detection runs on every payment; when it returns false, nothing is sent and no
		// listener is called.
		boolean isHuafubaoSpExist = initHuafubaopay();
		if(isHuafubaoSpExist){
			Map<String, String> map = new HashMap<String, String>();
			map.put("merId", merId);
			map.put("goodsId", goodsId);
			map.put("orderId", orderId);
			map.put("merDate", merDate);
			map.put("amount", amount);
			map.put("merPriv", merPriv);
			map.put("expand", expand);
			map.put("goodsInf", goodsInf);
			//调用支付插件，传入参数
			mHuafubao.setRequest(map);
		}
	}
	
	/**
	 * 执行话付宝支付
	 * @param merDate 交易时间，格式为yyyyMMdd
	 */
	public void doPay(String merId, String goodsId, String orderId, String merDate, String amount, String merPriv, String expand, String goodsInf) {
		startPay(merId, goodsId, orderId, merDate, amount, merPriv, expand, goodsInf);
	}
	
	/**
	 * 执行话付宝支付
	 */
	public void doPay(String merId, String goodsId, String orderId, String amount, String merPriv, String expand, String goodsInf) {
		// Uses the device's current date, formatted as eight digits in year, month, day order.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String merDate = sdf.format(new Date());
		startPay(merId, goodsId, orderId, merDate, amount, merPriv, expand, goodsInf);
	}
	 	
	/**
	 * 检测话付宝返回之后的结果
	 */
	public boolean checkResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		// A different request code returns false with no listener call, leaving the result to
		// other handlers.
		if (requestCode != HUAFUBAO_REQUEST_CODE) {
			result = false;
		} else {
			result = true;
		}
		if (!result) {
			return result;
		}
		Bundle bundle;
		// A matching code with no Intent counts as a failure, not an error: onFailed is called and
		// true is still returned.
		if (data == null) {
			debugLog("话付宝支付失败, requestCode = " + requestCode + ", resultCode = " + resultCode);
			if (null != mListener) {
				mListener.onFailed();
			}
			return result;
		}
		bundle = data.getExtras();
		// Bundle.getBoolean returns false when "succ" is absent, so a missing flag is reported as
		// a failure.
		boolean succ = bundle.getBoolean("succ");
		if (succ) {
			//支付成功
			debugLog("话付宝支付成功, requestCode = " + requestCode + ", resultCode = " + resultCode);
			if (null != mListener) {
				mListener.onSuccess();
			}
		} else {
			//支付失败
			debugLog("话付宝支付失败, requestCode = " + requestCode + ", resultCode = " + resultCode);
			if (null != mListener) {
				mListener.onFailed();
			}
		}
		return result;

	}
	
	/**
	 * 回调接口，通过此接口将支付结果传递给外部调用者
	 */
	public interface OnResultListener {
		void onSuccess();
		void onFailed();
		/**
		 * Receives every library error passed to onError, whether or not that error stops the
		 * trade.
		 */
		void onError(int errorNum, String errorMsg);
	}
	
	/**
	 * 设置处理支付结果的回调接口
	 * @param listener 实现了OnResultListener的对象
	 * @return
	 */
	public void setOnResultListener(OnResultListener listener) {
		// A null listener is ignored, so an installed listener cannot be cleared this way.
		if (listener != null) {
			mListener = listener;
		}
	}

	@Override
	public boolean onError(int errorNum, String errorMsg) {
		// Only codes 5 and 7 set this to true and show the merchant dialog with the library's
		// message. Codes 1, 2, 4, 6 and any unlisted code leave it false. The value goes back to
		// the Huafubao library, and the listener is told in every case.
		boolean stopTrade = false;
		switch(errorNum){
		case 1:
			stopTrade = false;
			break;
		case 2:
			stopTrade = false;
			break;
		case 4:
			stopTrade = false;
			break;
		case 5:
			stopTrade = true;
			break;
		case 6:
			stopTrade = false;
			break;
		case 7:
			stopTrade = true;
			break;
		}
		// 需要终止交易时弹出提示
		if (stopTrade) {
			BDialogUtil dialog = new BDialogUtil(mActivity, true);
			dialog.showDialog("商户提示", errorMsg, null, null, null);
		}
		if (null != mListener) {
			mListener.onError(errorNum, errorMsg);
		}
		return stopTrade;
	}

	/**
	 * 话付宝的执行入口，接收BoyaaPayment中的调用参数
	 * 
	 * @return 无返回值
	 */
	public void doLanveriaPayment(String orderId, String sum, String productName, String productType) {
		
		// The goods id is chosen by exact string match on sum, so "5", "5.0" and "5.00" all give
		// "050", while "5.000" or " 5" leave goodsId empty. An unlisted amount also leaves it
		// empty, and the payment is still sent.
		String goodsId = "";
		if(sum.equals("1") || sum.equals("1.0") || sum.equals("1.00")){
			goodsId = "010";
		} else if(sum.equals("5") || sum.equals("5.0") || sum.equals("5.00")){
			goodsId = "050";
		} else if(sum.equals("6") || sum.equals("6.0") || sum.equals("6.00")){
			goodsId = "060";
		} else if(sum.equals("12") || sum.equals("12.0") || sum.equals("12.00")){
			goodsId = "120";
		} else if(sum.equals("30") || sum.equals("30.0") || sum.equals("30.00")){
			// productType is parsed only for an amount of 30. "3" gives "593201" and "0" gives
			// "300"; any other number leaves goodsId empty, and non-numeric text throws
			// NumberFormatException.
			int product = Integer.parseInt(productType);
			if(product == PRODUCT_TYPE_VIP){//vip
				goodsId = "593201";
			} else if(product == PRODUCT_TYPE_GOLD_COIN){//金币
				goodsId = "300";
			}
		}
		
		// 金额由元转换为分
		float sumInCents = Float.parseFloat(sum)*100;
		// The int cast drops any fraction: "6.00" becomes 600.0 and then the string "600".
		sum = new StringBuilder().append((int)sumInCents).toString();
		Log.d(TAG, "sum = " + sum + ", goodsId = " + goodsId);
		
		// The seven-argument doPay stamps today's date; merPriv and expand are sent empty and the
		// product name goes in as goodsInf.
		doPay(MERID, goodsId, orderId, sum, "", "", productName);
	}
}
