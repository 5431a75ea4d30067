// Stand-in (stubs/): TenPay secure-pay service helper; answers unpaid unless a test sets paid.
package com.tenpay.android.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import standin.Billing;

/**
 * Stand-in for the TenPay secure-pay service helper (billing is not rebuilt). Installed or not is
 * the device's: it asks the PackageManager. pay answers through the handler with a JSON
 * statusCode: "0" when a test has set paid, else "66200003" (not paid).
 */
public class TenpayServiceHelper {
	public static final String SERVICE_PACKAGE = "com.tenpay.android.service";
	private Context mContext;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	public boolean isTenpayServiceInstalled(int version) {
		try {
			return mContext.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).versionCode >= version;
		} catch (Exception e) {
			return false;
		}
	}

	public void installTenpayService() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SERVICE_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void pay(HashMap<String, String> arguments, Handler handler, int what) {
		String status = Billing.isPaid() && !TextUtils.isEmpty(arguments.get("token_id")) ? "0" : "66200003";
		JSONObject answer = new JSONObject();
		try {
			answer.put("statusCode", status);
			answer.put("token_id", arguments.get("token_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message.obtain(handler, what, answer.toString()).sendToTarget();
	}
}
