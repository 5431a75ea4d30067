/*
 * Drives BexitDialog through two shows and records which IDealDialog callback fires. The first
 * show has a title, reasons and button texts; the second has only nulls. okDeal receives a map
 * whose keys are the texts of the checked rows.
 */
package com.lanveria.payment.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.payment.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BexitDialogTest {

	@Test
	public void okHandsOverTheCheckedTextsAndCancelCallsCancleDeal() {
		final List<String> calls = new ArrayList<String>();
		BexitDialog.IDealDialog deal = new BexitDialog.IDealDialog() {
			public void okDeal(View view, HashMap<String, String> itemCheckMap) {
				calls.add("ok " + itemCheckMap.keySet());
			}

			public void cancelDeal(View view) {
				calls.add("cancel");
			}
		};
		BexitDialog dialog = new BexitDialog(HostTestSupport.host(), true);
		// Before showDialog the cancel button is hidden, and showDialog makes it visible.
		assertEquals(View.GONE, dialog.findViewById(R.id.pay_exit_cancle).getVisibility());
		dialog.showDialog("为什么离开", Arrays.asList("太贵", "不会用"), "取消", "提交", deal);
		assertEquals("为什么离开", ((TextView) dialog.findViewById(R.id.pay_exit_title)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pay_exit_cancle).getVisibility());
		ListView list = (ListView) dialog.findViewById(R.id.pay_quest_list);
		// Measuring and laying out the list creates its row views, so getChildAt(1) is not null
		// for the click.
		list.measure(0, 0);
		list.layout(0, 0, 400, 400);
		// Clicking row 1 checks the second reason, which must be the only key okDeal gets.
		list.performItemClick(list.getChildAt(1), 1, 1);
		dialog.findViewById(R.id.pay_exit_ok).performClick();
		assertEquals("[ok [不会用]]", calls.toString());

		// Null texts and a null list must still open the dialog and let cancel reach cancelDeal.
		dialog.showDialog(null, null, null, null, deal);
		dialog.findViewById(R.id.pay_exit_cancle).performClick();
		assertEquals("cancel", calls.get(1));
	}
}
