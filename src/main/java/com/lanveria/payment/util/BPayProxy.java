/*
 * Gates two payment entry points behind a network check; when the check fails, a notice dialog is
 * shown and nothing else happens. openSdkWindow hands the mode, parameter map and callback to
 * LanveriaPayProxy.requestCommon, while openWebWindow opens PaymentActivity with an address and an
 * orientation.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import java.util.HashMap;

public class BPayProxy {
	public void openSdkWindow(Context context, String pmode,
			HashMap parameterMap,
			LanveriaPayResultCallback iPayCallback) {
		BDebug.d("openSdkWindow -- ", " " + pmode);
		if (isNetWork(context)) {
			new LanveriaPayProxy(context).requestCommon(pmode, parameterMap, iPayCallback);
		}
	}
	
	/**
	 * 判断是否有网络
	 */
	private boolean isNetWork(Context context){
		boolean flag = true;
		// Returns false after showing the notice, so callers simply skip their work.
		if(!BUtility.getAlertOfNetWork(context)){
			BDialogUtil bDialogUtil=new BDialogUtil(context,true);
			bDialogUtil.showDialog("温馨提示", BConstant.getNetAlert(context,"nonetwork"), null, null, null);
			flag = false;
		}
		return flag;
	}
	
	/**
	 * The context must be an Activity, as it is cast to start PaymentActivity for a result with
	 * request code 0.
	 */
	public void openWebWindow(Context context,String address) {
		BDebug.d("openWebWindow  -- 1", address);
		if (isNetWork(context)) {
			// The parameters travel through a static field rather than the intent.
			PaymentActivity.mParameterMap = MainActivity.mParameterMap;
			Intent intent = new Intent(context, PaymentActivity.class);
			intent.putExtra("address", address);
			// Appending "" turns a missing orientation into the string "null".
			intent.putExtra("orientation",MainActivity.mParameterMap.get("orientation") + "");
			((Activity)context).startActivityForResult(intent, 0);
		}
	}
	
}
