/*
 * Exercises LanveriaPayUtil.pay and paySimple against the host. pay starts MainActivity for the
 * order, and the test checks its price labels and grid. Closing that screen reports to the Result
 * given to pay and posts behaviour data to behavior/pay. A missing parameter shows a toast and
 * starts nothing. At amount 6, paySimple opens a one-key SMS dialog whose button creates an order.
 * At 31 it goes straight to the channel screen.
 */
package com.lanveria.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LanveriaPayUtilTest extends HostTestSupport {

	@Test
	public void payShowsTheChannelGridAndReportsOnClose() throws Exception {
		Activity game = host();
		Result result = new Result();
		LanveriaPayUtil.pay(game, order(), result);
		ActivityController<MainActivity> screen = startNext(game, MainActivity.class);
		MainActivity main = screen.get();

		// The xprice label shows the order's description, and the zprice label shows its amount.
		assertEquals("60金币", ((TextView) main.findViewById(R.id.main_xprice_id)).getText().toString());
		assertEquals("6", ((TextView) main.findViewById(R.id.main_zprice_id)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// the built-in list, without SMS: nothing is synced and payMoney offers no SMS
		assertEquals(6, grid.getAdapter().getCount());

		// Back returns true and opens the confirm dialog instead of closing the screen.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认离开？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_msg))
				.getText().toString());
		// Cancel keeps the screen open. The close button then opens the same confirm dialog, and
		// OK finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_cancle).performClick();
		assertTrue(!main.isFinishing());
		main.findViewById(R.id.main_close_id).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_msg);
		assertEquals("确认离开？", message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_ok).performClick();
		assertTrue(main.isFinishing());
		// The Result is checked only after destroy, and it holds a single failure call because
		// nothing was paid.
		screen.pause().stop().destroy();

		assertEquals("[failure null]", result.calls.toString());
		// The behaviour report arrives after the close. Its data is a JSON array that includes the
		// squareUI event.
		waitFor(() -> !host.requests("behavior/pay").isEmpty());
		String data = host.requests("behavior/pay").get(0).get("data");
		assertTrue(data, data.startsWith("[{") && data.contains("\"squareUI\""));

		// a paid launch, then one closed without paying: the second hears no earlier success
		Result paid = new Result();
		LanveriaPayUtil.pay(game, order(), paid);
		ActivityController<MainActivity> next = startNext(game, MainActivity.class);
		// The success is set on the screen and checked after destroy, with STATUS_SUCCESS as the
		// reported status.
		next.get().onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
		next.pause().stop().destroy();
		assertEquals("[success STATUS_SUCCESS]", paid.calls.toString());
		Result unpaid = new Result();
		LanveriaPayUtil.pay(game, order(), unpaid);
		startNext(game, MainActivity.class).pause().stop().destroy();
		// unpaid gets a failure, so the success of the previous launch does not carry into the
		// next pay call.
		assertEquals("[failure null]", unpaid.calls.toString());
	}

	@Test
	public void payWithoutARequiredParameterOpensNothing() throws Exception {
		Activity game = host();
		HashMap<String, Object> order = order();
		// Without sitemid the order lacks a required parameter.
		order.remove("sitemid");
		LanveriaPayUtil.pay(game, order, new Result());
		// pay answers with the LESSPARAM toast, and no activity is started.
		assertEquals(BConstant.LESSPARAM, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void paySimpleOffersOneKeySmsUpToThirtyAndElseTheGrid() throws Exception {
		// The operator code set here decides which one-key icon the dialog shows; onekey_union is
		// expected below.
		phone("46001");
		Activity game = host();
		HashMap<String, Object> order = order();
		// telServer is shown in the dialog as the service phone number.
		order.put("telServer", "4008001234");
		LanveriaPayUtil.paySimple(game, order, new Result());

		Dialog oneKey = ShadowDialog.getLatestDialog();
		assertEquals("确认支付6元购买60金币",
				((TextView) oneKey.findViewById(R.id.pay_one_content)).getText().toString());
		assertEquals("4008001234", ((TextView) oneKey.findViewById(R.id.pay_one_serTel)).getText().toString().trim());
		assertEquals(R.drawable.onekey_union,
				shadowOf(oneKey.findViewById(R.id.pay_one_icon).getBackground()).getCreatedFromResId());
		// The method link leaves the one-key dialog for the channel screen.
		oneKey.findViewById(R.id.pay_one_method).performClick();
		startNext(game, MainActivity.class);

		LanveriaPayUtil.paySimple(game, order, new Result());
		// Paying by one key creates an order on the host with pmode 109.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_one_button).performClick();
		waitFor(() -> !host.requests("payment/create").isEmpty());
		assertEquals("109", host.requests("payment/create").get(0).get("pmode"));

		// Above thirty, the one-key dialog is skipped and the channel screen starts directly.
		order.put("amt", "31");
		LanveriaPayUtil.paySimple(game, order, new Result());
		startNext(game, MainActivity.class);
	}
}
