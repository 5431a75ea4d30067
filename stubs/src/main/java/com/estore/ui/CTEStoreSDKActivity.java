// Stand-in (stubs/): China Telecom eStore pay window; answers unpaid unless a test sets paid.
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.Billing;

/**
 * Stand-in for China Telecom eStore's pay window (billing is not rebuilt): answers at once with
 * resultCode 0 when a test has set paid, else 2 (not paid), with the request's id as orderSn.
 */
public class CTEStoreSDKActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		Intent data = new Intent();
		data.putExtra("resultCode", Billing.isPaid() ? 0 : 2);
		data.putExtra("orderSn", request.getString("requestId"));
		data.putExtra("channelId", request.getString("channelId"));
		setResult(RESULT_OK, data);
		finish();
	}
}
