// Stand-in (stubs/): Umpay Huafubao plugin pay window; answers unpaid unless a test sets paid.
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.Billing;

/**
 * Stand-in for the Huafubao plugin's pay window: answers at once with "succ", true only when a
 * test has set paid.
 */
public class HuafubaoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("succ", Billing.isPaid());
		data.putExtra("orderId", getIntent().getStringExtra("orderId"));
		setResult(RESULT_OK, data);
		finish();
	}
}
