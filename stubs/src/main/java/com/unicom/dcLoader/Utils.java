// Stand-in (stubs/): China Unicom payment SDK; answers unpaid unless a test sets paid.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import standin.Billing;

/**
 * Stand-in for China Unicom's payment SDK (billing is not rebuilt). pay answers through the
 * listener on the main thread: flag 1 (success) when a test has set paid, else 2 (failed).
 */
public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int returnCode, String msg);
	}

	private static Utils sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mInited;

	public static Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String company,
			String phone, String game, UnipayPayResultListener listener) {
		mInited = true;
	}

	public void setBaseInfo(Context context, boolean otherPays, boolean local, String url) {
	}

	public void pay(Context context, final String vacCode, String customCode, String desc,
			String amount, String orderId, String uid, VacMode mode,
			final UnipayPayResultListener listener) {
		final boolean paid = mInited && Billing.isPaid() && !TextUtils.isEmpty(vacCode)
				&& orderId != null && orderId.length() == 24;
		mHandler.post(new Runnable() {
			public void run() {
				listener.PayResult(vacCode, paid ? 1 : 2, paid ? 0 : 1, paid ? "ok" : "not paid");
			}
		});
	}
}
