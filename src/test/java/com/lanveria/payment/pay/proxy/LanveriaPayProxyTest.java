/*
 * Robolectric tests drive LanveriaPayProxy.requestCommon through many payment codes. pay() makes
 * the host activity once per test with no SIM and gives every call a new Result, so result.calls
 * holds only the latest payment's callbacks. Channels that need an installed app are tried before
 * and after install() registers the package. Channels that open result activities are stepped
 * through with startNext, and answer() hands the finished activity's result back to the activity
 * that launched it. Billing.setPaid switches the outcome these flows report.
 */
package com.lanveria.payment.pay.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.pay.ehoo.EhooPay;
import com.lanveria.payment.pay.ehoo.EhooPayResultReceiveActivity;
import com.lanveria.payment.pay.huafubao.HuafubaoPayResultReceiveActivity;
import com.lanveria.payment.pay.tianyikongjian.TianYiKongJianResultReceiveActivity;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayResultReceiveActivity;
import com.lanveria.payment.pay.unionpay.UnionPayResultReceiveActivity;
import com.lanveria.payment.pay.unionpay.Unionpay;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Billing;
import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LanveriaPayProxyTest extends HostTestSupport {

	private Activity game;
	private Result result;

	/**
	 * Adds an order number whose tail appears in the SMS texts below: the last sixteen digits are
	 * 1216000000000123 and the last ten are 0000000123.
	 */
	private HashMap<String, String> params() {
		HashMap<String, String> map = BUtility.conversionMap(order());
		map.put("order", "20261216000000000123");
		return map;
	}

	private void pay(String pmode, HashMap<String, String> map) {
		// The host is made once per test, so later payments share it and its record of started
		// activities.
		if (game == null) {
			phone(null);
			game = host();
		}
		// A new Result for each call keeps earlier callbacks out of later assertions.
		result = new Result();
		new LanveriaPayProxy(game).requestCommon(pmode, map, result);
	}

	private static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		// Registering the PackageInfo makes the package, with its version code, visible to the
		// installed-app checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Hands the result of the stand-in activity that from started back to from. */
	private static void answer(Activity from, Class<? extends Activity> standIn) {
		Activity window = startNext(from, standIn).get();
		// The launched activity must already be finishing, which means it has set its result,
		// before that result is passed back.
		assertTrue(window.isFinishing());
		shadowOf(from).receiveResult(window.getIntent(), shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
	}

	@Test
	public void alipayOffersTheServiceThenPaysThroughIt() throws Exception {
		// Without the package, pmode 4 only shows the MORESETUPMESSAGE dialog and creates no
		// order.
		pay("4", params());
		assertEquals(BConstant.MORESETUPMESSAGE, ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.pay_dialog_msg)).getText().toString().trim());
		assertTrue(host.requests("payment/create").isEmpty());

		// Once the package is installed an order is created, and with payment not yet set the
		// outcome is failure.
		install("com.alipay.android.app", 1);
		pay("4", params());
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		assertEquals("4", host.requests("payment/create").get(0).get("pmode"));

		Billing.setPaid(true);
		// With setPaid(true), code -111 reports success.
		pay("-111", params());
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
	}

	@Test
	public void tenpayStartsItsInstallOrPaysWithTheOrdersToken() throws Exception {
		// Without its package, pmode 33 opens the market page for that package.
		pay("33", params());
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.tenpay.android.service", install.getDataString());

		// Once installed at versionCode 5, the channel creates a pmode 33 order and reports
		// success.
		install("com.tenpay.android.service", 5);
		Billing.setPaid(true);
		pay("33", params());
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
		assertEquals("33", host.requests("payment/create").get(0).get("pmode"));
	}

	@Test
	public void unionPayAndCreditGoThroughThePluginAndBack() throws Exception {
		// Both codes pass through the receive activity and the plugin LoadingActivity: 20 sets
		// isCreditCard to "0" and 131 sets it to "1".
		for (String pmode : new String[] { "20", "131" }) {
			pay(pmode, params());
			Class<? extends Activity> receiver = pmode.equals("20") ? UnionPayResultReceiveActivity.class
					: UnionCreditPayResultReceiveActivity.class;
			waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
			Activity receive = startNext(game, receiver).get();
			assertTrue(receive.getIntent().getStringExtra("union_xml").contains("<merchantOrderId>"));
			Activity plugin = startNext(receive, com.ralsadex.hyt.unionpay.plugin.activity.LoadingActivity.class).get();
			assertEquals(pmode.equals("20") ? "0" : "1", plugin.getIntent().getStringExtra("isCreditCard"));
			// Each round ends with a failure callback, because no successful answer is given.
			startNext(plugin, UnionPayResultReceiveActivity.class);
			assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		}

		// an answer without a respCode is a failure
		pay("20", params());
		waitFor(() -> shadowOf(game).getNextStartedActivity() != null);
		// The respCode element is empty, so the result is a failure whose code is null.
		String answer = "<upomp><merchantId>M1</merchantId><respCode/></upomp>";
		Robolectric.buildActivity(UnionPayResultReceiveActivity.class,
				new Intent(game, UnionPayResultReceiveActivity.class).putExtra("xml", answer)).setup();
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		final List<String> heard = new ArrayList<String>();
		// The listener is attached directly to the Unionpay instance so the test can see which
		// code checkResult reports.
		Unionpay unionpay = Unionpay.getInstance(game);
		unionpay.setOnResultListener(new Unionpay.OnResultListener() {
			public void onSuccess(String id, String order, String time, String code, String desc) {
				heard.add("success " + code);
			}

			public void onFailed(String id, String order, String time, String code, String desc) {
				heard.add("failed " + code);
			}
		});
		unionpay.checkResult(new Intent().putExtra("xml", answer));
		assertEquals("[failed null]", heard.toString());
	}

	@Test
	public void ehooHuafubaoAndTianYiAnswerThroughTheirWindows() throws Exception {
		pay("15", params());
		EhooPayResultReceiveActivity ehoo = startNext(game, EhooPayResultReceiveActivity.class).get();
		answer(ehoo, com.alderel.paysdk.MainActivity.class);
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		// the shared instance works for the activity that asks for it last
		Activity other = host();
		EhooPay.getInstance(game);
		// Reading the private mActivity field shows which activity the shared instance now holds.
		assertSame(other, ReflectionHelpers.getField(EhooPay.getInstance(other), "mActivity"));

		pay("35", params());
		HuafubaoPayResultReceiveActivity huafubao = startNext(game, HuafubaoPayResultReceiveActivity.class).get();
		// Without its plugin package installed, the receiver starts nothing.
		assertNull(shadowOf(huafubao).getNextStartedActivity());
		install("com.umpay.huafubao.plugin", 1);
		Billing.setPaid(true);
		pay("35", params());
		huafubao = startNext(game, HuafubaoPayResultReceiveActivity.class).get();
		// The plugin is started for a result with request code 5554.
		assertEquals(5554, shadowOf(huafubao).peekNextStartedActivityForResult().requestCode);
		answer(huafubao, com.umpay.huafubao.HuafubaoActivity.class);
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());

		// Turning payment off makes the store flow report failure.
		Billing.setPaid(false);
		HashMap<String, String> map = params();
		map.put("appCode", "ac1");
		pay("117", map);
		TianYiKongJianResultReceiveActivity tianyi = startNext(game, TianYiKongJianResultReceiveActivity.class).get();
		answer(tianyi, com.estore.ui.CTEStoreSDKActivity.class);
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		// leaving the store without an answer is a failure too
		pay("117", map);
		tianyi = startNext(game, TianYiKongJianResultReceiveActivity.class).get();
		// RESULT_CANCELED with no data also counts as failure, and it closes the receiver.
		shadowOf(tianyi).receiveResult(shadowOf(tianyi).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		assertTrue(tianyi.isFinishing());
	}

	@Test
	public void unicomAndMmAnswerThroughTheirListeners() throws Exception {
		// Code 109 and code 130 both take this one map, which carries all four extra keys.
		HashMap<String, String> map = params();
		map.put("vacCode", "vac1");
		map.put("paycode", "30000000001");
		map.put("appmmid", "300001");
		map.put("appkey", "K");
		Billing.setPaid(true);
		pay("109", map);
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
		// Code 130 follows setPaid: it reports success while payment is on and failure once it is
		// off.
		pay("130", map);
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
		Billing.setPaid(false);
		pay("130", map);
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
	}

	@Test
	public void yiDongJiDiTextsTheOrderAndQueriesItOnceSent() throws Exception {
		BUtility.saveValue(RuntimeEnvironment.getApplication(), BConstant.FIRST_SEND_URL_KEY,
				host.url() + "flash_pay_order", String.class);
		HashMap<String, String> map = params();
		// The SMS text begins with FeeType 02, then CPID with C%201 decoded to C 1, then the
		// order's last sixteen digits, giving 02C 11216000000000123.
		map.put("FeeType", "02");
		map.put("CPID", "C%201");
		pay("31", map);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("使用短信支付6元，购买60金币",
				((TextView) confirm.findViewById(R.id.pay_dialog_msg)).getText().toString().trim());
		confirm.findViewById(R.id.pay_dialog_ok).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("106588992", sms.getDestinationAddress());
		assertEquals("02C 1" + "1216000000000123", sms.getText().replace("null", ""));
		sent(sms);
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
		// After the sent report, flash_pay_order must be requested three times, and the first
		// request carries a 32-character sig.
		waitFor(() -> host.requests("flash_pay_order").size() == 3);
		assertEquals(32, host.requests("flash_pay_order").get(0).get("sig").length());

		pay("31", map);
		// Cancel at the confirmation dialog reports failure.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_cancle).performClick();
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
	}

	@Test
	public void huaJianTextsTheCommandToTheGivenNumber() throws Exception {
		HashMap<String, String> map = params();
		map.put("telphone", "10660001");
		map.put("command", "P1");
		pay("28", map);
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_ok).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10660001", sms.getDestinationAddress());
		// The text is the command followed by the order's last ten digits: P1 plus 0000000123.
		assertEquals("P1" + "0000000123", sms.getText());
		sent(sms);
		assertEquals("[success STATUS_SUCCESS]", result.calls.toString());
	}

	private void sent(ShadowSmsManager.TextSmsParams sms) throws Exception {
		// Reports the last SMS as sent, then waits until the payment has called back.
		smsSent(sms);
		waitFor(() -> !result.calls.isEmpty());
	}

	@Test
	public void otherCodesDoNothingOrShowTheirToasts() throws Exception {
		// Codes 165, 29 and -1 give neither a callback nor a toast.
		for (String pmode : new String[] { "165", "29", "-1" }) {
			pay(pmode, params());
		}
		assertTrue(result.calls.isEmpty());
		assertNull(ShadowToast.getLatestToast());
		pay("999", params());
		assertEquals(BConstant.PAYMENTCHANNELERROR, ShadowToast.getTextOfLatestToast());
		// A non-numeric code shows PARAMFORMATERROR, while an unknown number shows
		// PAYMENTCHANNELERROR.
		pay("abc", params());
		assertEquals(BConstant.PARAMFORMATERROR, ShadowToast.getTextOfLatestToast());
	}
}
