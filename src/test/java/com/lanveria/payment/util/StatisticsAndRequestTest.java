/*
 * Covers the pay statistics path and the request helpers. Events added through PayDataUtility are
 * folded into one attempt when reback is added. That attempt is posted to behavior/pay along with
 * the order's amount and mid. BRequestUtil.exec passes a body to IResult only for code 200, and it
 * polls flash_pay_order up to three times. BTaskManager runs a PayTask on its own thread, and
 * BHttpRequest reports a failed connection as a non-200 code with an empty result.
 */
package com.lanveria.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanveria.payment.interfaces.IResult;
import com.lanveria.payment.model.PayTask;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAndRequestTest extends HostTestSupport {

	@Test
	public void eventsAreFoldedOnRebackAndSentToBehaviorPay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HashMap<String, Object> order = order();
		// init binds the manager to this order. clearEvent drops events left by earlier tests, so
		// only the events below are counted.
		StatisticsManager.getInstance().init(app, "3", order);
		StatisticsManager.getInstance().clearEvent();
		PayDataUtility.addPayData("start", "", "");
		PayDataUtility.addPayData("squareUI", "", "");
		// createOrder and finishOrder give the attempt pmode 33 and order ORD1.
		PayDataUtility.addPayData("createOrder", "33", "");
		PayDataUtility.addPayData("finishOrder", "33", "ORD1");
		// setPtype must come before reback so the folded attempt carries ptype 1.
		PayDataUtility.setPtype("1");
		// reback closes the attempt, and all events added so far become one JSON object in data.
		PayDataUtility.addPayData("reback", "", "");
		PayDataUtility.sendPayData(order);

		waitFor(() -> !host.requests("behavior/pay").isEmpty());
		java.util.Map<String, String> sent = host.requests("behavior/pay").get(0);
		// amount and mid come from the order map, not from the events.
		assertEquals("6", sent.get("amount"));
		assertEquals("9", sent.get("mid"));
		JSONArray data = new JSONArray(sent.get("data"));
		assertEquals(1, data.length());
		JSONObject attempt = data.getJSONObject(0);
		assertEquals("33", attempt.getString("pmode"));
		assertEquals("ORD1", attempt.getString("order"));
		assertEquals("1", attempt.getString("ptype"));
		// The start event is stored as 0, and reback as a non-negative number.
		assertEquals("0", attempt.getString("start"));
		assertTrue(Long.parseLong(attempt.getString("reback")) >= 0);
	}

	@Test
	public void execHandsTheBodyToIResultOnlyOnCode200() throws Exception {
		final List<String> answers = new ArrayList<String>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appid", "1001");
		IResult result = new IResult() {
			public void onResult(String body) {
				answers.add(body);
			}
		};
		// The channels path answers with code 200, so its body reaches onResult.
		BRequestUtil.exec(host(), host.url() + "appv2/channels", map, result, true);
		waitFor(() -> answers.size() == 1);
		assertEquals(200, new JSONObject(answers.get(0)).getInt("code"));

		// An unknown path gives no 200, so onResult must not run a second time.
		BRequestUtil.exec(host(), host.url() + "nothing/here", map, result, false);
		waitFor(() -> host.requests("nothing/here").size() == 1);
		// The pause and the extra waitFor give a late callback time to arrive before the count is
		// checked.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(1, answers.size());
	}

	@Test
	public void orderQueryTriesThreeTimesUnlessRetIsOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("pid", "unknown");
		// The host never answers ret 1 for an unknown pid, so exec stops after three requests.
		BRequestUtil.exec(app, host.url() + "flash_pay_order", query);
		waitFor(() -> host.requests("flash_pay_order").size() == 3);
		// The pause checks that no fourth retry follows.
		Thread.sleep(300);
		assertEquals(3, host.requests("flash_pay_order").size());

		// an order the host made answers ret 1 at once
		HashMap<String, Object> create = new HashMap<String, Object>();
		create.put("pmode", "31");
		create.put("amt", "6");
		// A real order is created first through payment/create. Its id sits under result.ORDER
		// inside the JSON body.
		String made = new JSONObject((String) BHttpRequest.requestNewGet(app, host.url() + "payment/create", create)
				.get("result")).getJSONObject("result").getString("ORDER");
		query.put("pid", made);
		// The host answers ret 1 for this id, so only one more request is made, for four in total.
		BRequestUtil.exec(app, host.url() + "flash_pay_order", query);
		waitFor(() -> host.requests("flash_pay_order").size() == 4);
		Thread.sleep(300);
		assertEquals(4, host.requests("flash_pay_order").size());
	}

	@Test
	public void addPayTaskRunsTheTaskOnThePool() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		final List<String> threads = new ArrayList<String>();
		PayTask task = new PayTask() {
			public void execute() {
				// Records the class of the running thread. TaskThread shows the task ran on the
				// manager's thread rather than the test thread.
				threads.add(Thread.currentThread().getClass().getSimpleName());
				ran.countDown();
			}
		};
		BTaskManager.getInstance().addPayTask(task);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// task.count is 1, so the task ran exactly once.
		assertEquals(1, task.count);
		assertEquals("[TaskThread]", threads.toString());
	}

	@Test
	public void connectionFailureGivesACodeOtherThan200AndAnEmptyBody() {
		HashMap<String, Object> result = BHttpRequest.requestPost(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:1/none", new HashMap<String, Object>());
		assertTrue((Integer) result.get("code") != 200);
		assertEquals("", result.get("result"));
	}
}
