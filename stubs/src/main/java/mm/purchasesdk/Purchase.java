// Stand-in (stubs/): China Mobile MM purchase SDK; answers unpaid unless a test sets paid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import standin.Billing;

/**
 * Stand-in for China Mobile MM's purchase SDK (billing is not rebuilt). init answers through
 * onInitFinish; order answers through onBillingFinish, on the main thread: 102 when a test has
 * set paid, else 401 (unpaid). Nothing is charged.
 */
public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int NOT_PAID = 401;
	public static final int BAD_APP_INFO = 403;

	private static Purchase sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private String mAppKey;

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		final int code = TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey) ? BAD_APP_INFO : INIT_OK;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public String order(Context context, String payCode, int count, final String orderId,
			final OnPurchaseListener listener) {
		final String tradeId = Billing.newTradeId();
		final boolean paid = Billing.isPaid() && !TextUtils.isEmpty(payCode) && count > 0;
		mHandler.post(new Runnable() {
			public void run() {
				HashMap<String, String> result = new HashMap<String, String>();
				if (paid) {
					result.put("TradeID", tradeId);
					result.put("OrderId", orderId);
				}
				listener.onBillingFinish(paid ? ORDER_OK : NOT_PAID, result);
			}
		});
		return tradeId;
	}
}
