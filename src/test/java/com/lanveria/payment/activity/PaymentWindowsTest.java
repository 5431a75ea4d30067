/*
 * Robolectric tests cover SMS payment chosen by the SIM's operator code, the channel grid that
 * MainActivity shows, and the PaymentActivity web window with its JavaScript bridge. Each test
 * sets the phone with phone(...) and starts a host activity. It then checks the requests recorded
 * by host, the dialogs, toasts and started activities, and the callbacks collected in
 * Result.calls. Background work is awaited with waitFor, and the activities the code launches are
 * brought up with startNext.
 */
package com.lanveria.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.web.ISysProcess;
import com.lanveria.payment.pay.ehoo.EhooPayResultReceiveActivity;
import com.lanveria.payment.pay.tianyikongjian.TianYiKongJianResultReceiveActivity;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PaymentWindowsTest extends HostTestSupport {

	@Test
	public void paySmsOrdersThroughTheSimsOperatorAndReportsTheOutcome() throws Exception {
		// Under operator code 46000 the order is created with pmode 31 and paid by a text message.
		phone("46000");
		// Saving FIRST_SEND_URL_KEY sends the follow-up request after the SMS to the host's
		// flash_pay_order path.
		BUtility.saveValue(RuntimeEnvironment.getApplication(), BConstant.FIRST_SEND_URL_KEY,
				host.url() + "flash_pay_order", String.class);
		Activity game = host();
		Result paid = new Result();
		LanveriaPayUtil.paySms(game, order(), paid);
		// The request list is read only once the confirmation dialog is up, and by then the create
		// request has been recorded.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Map<String, String> create = host.requests("payment/create").get(0);
		assertEquals("31", create.get("pmode"));
		assertEquals("42", create.get("sitemid"));
		// Pressing OK sends the text, and its body must begin with 021001.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_ok).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertTrue(sms.getText(), sms.getText().startsWith("021001"));
		// Reporting the SMS as sent leads to the behavior/pay report with ptype 1 and to a single
		// success callback.
		smsSent(sms);
		waitFor(() -> !host.requests("behavior/pay").isEmpty());
		assertTrue(host.requests("behavior/pay").get(0).get("data").contains("\"ptype\":\"1\""));
		assertEquals("[success STATUS_SUCCESS]", paid.calls.toString());

		// Under 46003, smsPay opens TianYiKongJianResultReceiveActivity instead of texting, and
		// that activity passes appcode ac1 to the activity it starts next.
		phone("46003");
		Result result = new Result();
		BUtility.smsPay(game, order(), result);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Activity tianyi = startNext(game, TianYiKongJianResultReceiveActivity.class).get();
		assertEquals("ac1", shadowOf(tianyi).getNextStartedActivity().getExtras().getString("appcode"));

		// Under 46001 the order uses pmode 109 and the payment reports failure.
		phone("46001");
		BUtility.smsPay(game, order(), result);
		waitFor(() -> !result.calls.isEmpty());
		assertEquals("[failure STATUS_FAILURE]", result.calls.toString());
		// Index 2 holds this request because the two earlier payments already made create requests
		// at indexes 0 and 1.
		assertEquals("109", host.requests("payment/create").get(2).get("pmode"));
	}

	@Test
	public void withoutASimSmsPayShowsTheNoticeAndPaysNothing() throws Exception {
		// With no phone(...) call there is no SIM, so smsPay only shows the PAYMENTCHANNELERROR
		// toast.
		BUtility.smsPay(host(), order(), new Result());
		assertEquals(BConstant.PAYMENTCHANNELERROR, ShadowToast.getTextOfLatestToast());
		// The short sleep gives a background create request time to arrive before the test asserts
		// that none did.
		Thread.sleep(200);
		assertTrue(host.requests("payment/create").isEmpty());
	}

	@Test
	public void gridItemsStartSmsOrTheWebWindow() throws Exception {
		phone("46000");
		BUtility.saveValue(RuntimeEnvironment.getApplication(), BConstant.PAY_MONEY, "_6.0|1_", String.class);
		Activity game = host();
		LanveriaPayUtil.pay(game, order(), new Result());
		// pay opens the channel grid in MainActivity and does not pay directly.
		MainActivity main = startNext(game, MainActivity.class).get();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		click(grid, 1); // sms
		waitFor(() -> !host.requests("payment/create").isEmpty());
		assertEquals("31", host.requests("payment/create").get(0).get("pmode"));

		click(grid, 6); // chongzhika: a web item with its own address
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("http://pal.payvendor.example/payyibao_all.html", web.getStringExtra("address"));
		assertEquals("0", web.getStringExtra("orientation"));

		click(grid, 2); // mo9: a web item without one opens the pay pages by its pmode
		web = shadowOf(main).getNextStartedActivity();
		assertEquals(BConstant.ADDRESS_VALUE, web.getStringExtra("address"));
		// mParameterMap is static, so the pmode chosen in the grid is visible to the
		// PaymentActivity that the item opens.
		assertEquals("29", PaymentActivity.mParameterMap.get("pmode"));
	}

	private static void click(GridView grid, int position) {
		// Asks the adapter for a new view at that position and clicks its item_imageView, so the
		// listener the adapter sets on that view runs.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_imageView).performClick();
	}

	private PaymentActivity window() {
		// onCreate reads the static mParameterMap, so the order has to be set before the activity
		// is built; a null value gives the toast checked in the last test.
		PaymentActivity.mParameterMap = order();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
		intent.putExtra("address", host.url() + "page.html");
		// Orientation "1" makes the window request portrait, as the first window test asserts.
		intent.putExtra("orientation", "1");
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	private static String lastScript(PaymentActivity window) {
		// The last loaded URL is also the last javascript: call the bridge made into the page.
		return shadowOf(window.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void theWindowLoadsThePageWithItsTitleBarAndTimesOut() throws Exception {
		PaymentActivity window = window();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, window.getRequestedOrientation());
		assertEquals(host.url() + "page.html", lastScript(window));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Advancing the main looper by 60 seconds lets the loading dialog's timeout fire and close
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// links to another site leave for the browser, away from the bridge
		assertTrue(window.mGapViewClient.shouldOverrideUrlLoading(window.getWebView(), "http://elsewhere.example/x"));
		assertEquals("http://elsewhere.example/x", shadowOf(window).getNextStartedActivity().getDataString());
		// A link on the same host returns false, so the WebView loads it itself.
		assertFalse(window.mGapViewClient.shouldOverrideUrlLoading(window.getWebView(), host.url() + "next.html"));

		// back asks first
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(window.isFinishing());
		assertEquals("确认离开？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_msg))
				.getText().toString());

		((ViewGroup) window.titleBar).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_ok).performClick();
		assertTrue(window.isFinishing());
	}

	@Test
	public void theBridgeAnswersThePage() throws Exception {
		// Operator 46001 with this subscriber id gives simType 2, and of the three operator checks
		// only isUnicomPhoneSIM is true.
		phone("46001").setSubscriberId("460010000000001");
		PaymentActivity window = window();
		ISysProcess bridge = window.mSysProcess;

		JSONObject parameter = new JSONObject(bridge.getParameter(null));
		assertEquals("v2.0", parameter.getString("version_name"));
		assertEquals(host.url(), parameter.getString("payUrl"));
		assertEquals("2", parameter.getString("simType"));
		assertEquals("1001", parameter.getString("appid"));
		assertTrue(bridge.isUnicomPhoneSIM() && !bridge.isMobilePhoneSIM() && !bridge.isTelecomPhoneSIM());
		assertTrue(bridge.isSimExsits());
		assertFalse(bridge.isWifi());

		// The pmode comes from the JSON argument, amt 6 comes from the order, and the answer
		// reaches the page through the success function named ok.
		bridge.requestGetOrder(host.url() + "payment/create", "{\"pmode\":\"33\"}", "ok", "bad", false);
		waitFor(() -> lastScript(window).startsWith("javascript:ok("));
		assertEquals("33", host.requests("payment/create").get(0).get("pmode"));
		assertEquals("6", host.requests("payment/create").get(0).get("amt"));
		// An unknown path makes requestPost call the failure function bad with the request-failed
		// text.
		bridge.requestPost(host.url() + "nothing", "", "ok", "bad", true);
		waitFor(() -> lastScript(window).equals("javascript:bad('请求失败!')"));

		bridge.savePreference("k", "v");
		// The read is polled because the stored value may appear only after the call returns.
		waitFor(() -> "v".equals(bridge.getPreference("k")));
		bridge.alert("标题", "内容", "done");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_ok).performClick();
		// OK in the bridge's alert calls done('ok') in the page.
		assertEquals("javascript:done('ok')", lastScript(window));
		bridge.toast("提示", 0);
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
		bridge.initPayConfig("{\"paymentFail\":\"失败了\"}");
		// initPayConfig stores paymentFail, so getPaymentFail returns the new text afterwards.
		waitFor(() -> "失败了".equals(BConstant.getPaymentFail(window, BConstant.PAYMENTFAIL_KEY)));
		bridge.hideTitleBar();
		waitFor(() -> window.titleBar.getVisibility() == View.GONE);

		// Code 15 with an order field opens EhooPayResultReceiveActivity, carrying O1 as its order
		// id.
		bridge.openParamSdkWindow("15", "{\"order\":\"O1\"}");
		waitFor(() -> shadowOf(window).peekNextStartedActivity() != null);
		assertEquals("O1", startNext(window, EhooPayResultReceiveActivity.class).get().getIntent()
				.getStringExtra(EhooPayResultReceiveActivity.EXTRA_TAG_ORDER_ID));
		// An unknown code only shows PAYMENTCHANNELERROR.
		bridge.openSdkWindow("999");
		waitFor(() -> BConstant.PAYMENTCHANNELERROR.equals(ShadowToast.getTextOfLatestToast()));
		bridge.openNoTitleWebWindow("n", host.url() + "next.html");
		waitFor(() -> shadowOf(window).peekNextStartedActivity() != null);
		assertEquals(host.url() + "next.html", shadowOf(window).getNextStartedActivity().getStringExtra("address"));

		// success, finishOrder and exit run in this order, and exit finishes the window.
		bridge.success(null, "");
		bridge.finishOrder("33", "ORD9");
		bridge.exit();
		assertTrue(window.isFinishing());
	}

	@Test
	public void withoutAnOrderTheWindowOnlySaysSo() {
		// With mParameterMap null, onCreate only shows the empty-parameter toast and creates no
		// WebView, so getWebView returns null.
		PaymentActivity.mParameterMap = null;
		PaymentActivity window = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		assertEquals("参数为空", ShadowToast.getTextOfLatestToast());
		assertNull(window.getWebView());
	}
}
