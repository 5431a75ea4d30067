// Stand-in (stubs/): Umpay Huafubao plugin entry; billing is not rebuilt.
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for Umpay Huafubao's plugin entry (billing is not rebuilt). setRequest checks the
 * request and opens the plugin's pay window (HuafubaoActivity) for result with request code 5554;
 * a request missing a required field goes to onError(7) instead.
 */
public class Huafubao {
	public static final int REQUEST_CODE = 5554;
	private static final String[] REQUIRED = { "merId", "goodsId", "orderId", "merDate", "amount" };

	private Activity mActivity;
	private HuafubaoListener mListener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void setRequest(Map<String, String> request) {
		for (String key : REQUIRED) {
			if (TextUtils.isEmpty(request.get(key))) {
				mListener.onError(7, key + " is missing");
				return;
			}
		}
		Intent intent = new Intent(mActivity, HuafubaoActivity.class);
		for (Map.Entry<String, String> entry : request.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}
