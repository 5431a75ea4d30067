// Stand-in (stubs/): China Mobile MM purchase SDK listener.
package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for China Mobile MM's purchase listener: the callbacks the project's MM channel
 * overrides.
 */
public interface OnPurchaseListener {
	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onBillingFinish(int code, HashMap result);

	void onInitFinish(int code);

	void onQueryFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);
}
