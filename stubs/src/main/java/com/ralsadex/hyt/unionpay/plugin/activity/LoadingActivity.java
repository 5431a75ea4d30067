// Stand-in (stubs/): UnionPay plugin entry; answers unpaid unless a test sets paid.
package com.ralsadex.hyt.unionpay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Billing;

/**
 * Stand-in for the UnionPay plugin's entry (billing is not rebuilt). It reads the request XML and
 * opens the activity named by "ActivityName" with an "xml" answer for the same merchant order:
 * respCode "0000" when a test has set paid, else "9999" (not paid).
 */
public class LoadingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		String xml = request.getString("xml");
		boolean paid = Billing.isPaid() && !field(xml, "merchantOrderId").isEmpty();
		String answer = "<upomp application=\"LanchPay.Rsp\">"
				+ "<merchantId>" + field(xml, "merchantId") + "</merchantId>"
				+ "<merchantOrderId>" + field(xml, "merchantOrderId") + "</merchantOrderId>"
				+ "<merchantOrderTime>" + field(xml, "merchantOrderTime") + "</merchantOrderTime>"
				+ "<respCode>" + (paid ? "0000" : "9999") + "</respCode>"
				+ "<respDesc>" + (paid ? "success" : "not paid") + "</respDesc></upomp>";
		Intent back = new Intent();
		back.setClassName(this, request.getString("ActivityName"));
		back.putExtra("xml", answer);
		startActivity(back);
		finish();
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1) : "";
	}
}
