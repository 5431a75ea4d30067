// Stand-in (stubs/): Alipay secure-pay service; answers unpaid unless a test sets paid.
package com.alipay.android.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

import standin.Billing;

/**
 * Stand-in for the Alipay secure-pay service (billing is not rebuilt). Installed or not is the
 * device's: it asks the PackageManager. pay answers through the handler with a JSON
 * resultStatus: "9000" when a test has set paid, else "6001" (not paid).
 */
public class SecurePayService {
	public static final String SERVICE_PACKAGE = "com.alipay.android.app";

	public static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void install(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICE_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void pay(Context context, String orderInfo, Handler handler, int what) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("resultStatus", Billing.isPaid() && !TextUtils.isEmpty(orderInfo) ? "9000" : "6001");
			answer.put("result", orderInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message.obtain(handler, what, answer.toString()).sendToTarget();
	}
}
