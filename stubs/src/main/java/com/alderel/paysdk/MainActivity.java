// Stand-in (stubs/): Ehoo pay window; answers unpaid unless a test sets paid.
package com.alderel.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.Billing;

/**
 * Stand-in for the Ehoo pay window (billing is not rebuilt): answers at once with resultCode
 * "0000" when a test has set paid, else "1111" (not paid).
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		Intent data = new Intent();
		data.putExtra("orderId", Billing.newTradeId());
		data.putExtra("resultCode", Billing.isPaid() ? "0000" : "1111");
		data.putExtra("reqOrderId", request.getString("serialNum"));
		setResult(RESULT_OK, data);
		finish();
	}
}
