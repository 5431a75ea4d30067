/*
 * Shows a titled dialog with a multiple-choice list and OK and cancel buttons, and keeps the
 * checked items in a map keyed by item text. The caller builds the dialog, then calls showDialog
 * with a title, the items, the button labels and an IDealDialog. showDialog stores the callback
 * and shows the dialog. Either button first hands control to the callback, and OK also passes the
 * checked-item map. The dialog then calls BProgressDialogUtil.closeDialog and dismisses itself.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.payment.R;

import java.util.HashMap;
import java.util.List;

// 退出提示对话框
public class BexitDialog extends Dialog {

	private Context mContext;
	private HashMap<String, String> itemCheckMap;
	private TextView txt_title;
	private Button btn_ok;
	private Button btn_cancel;
	private ListView listView;
	private View.OnTouchListener touchListener;
	private IDealDialog mDealDialog;

	public BexitDialog(final Context context, boolean flag) {
		super(context, android.R.style.Theme_Dialog);
		mContext = context;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_exit_dialog);
		// flag decides whether Back cancels the dialog; a touch outside never does.
		setCancelable(flag);
		setCanceledOnTouchOutside(false);
		itemCheckMap = new HashMap<String, String>();
		touchListener = new BTouchStateListener();

		txt_title = (TextView) findViewById(R.id.pay_exit_title);
		btn_ok = (Button) findViewById(R.id.pay_exit_ok);
		btn_cancel = (Button) findViewById(R.id.pay_exit_cancle);
		btn_ok.setOnTouchListener(touchListener);
		btn_cancel.setOnTouchListener(touchListener);
		listView = (ListView) findViewById(R.id.pay_quest_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In multiple-choice mode the ListView updates the row's check state before it
				// calls this listener, so isChecked already gives the new state. Checking a row
				// adds its text and unchecking removes it, and two rows with equal text share one
				// entry.
				CheckedTextView cTextView = (CheckedTextView) view;
				if (cTextView.isChecked()) {
					if (!itemCheckMap.containsKey((String) cTextView.getText())) {
						itemCheckMap.put((String) cTextView.getText(),
								(String) cTextView.getText());
					}
				} else {
					if (itemCheckMap.containsKey((String) cTextView.getText())) {
						itemCheckMap.remove((String) cTextView.getText());
					}
				}

			}

		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mDealDialog != null) {
					// The callback receives the field itself, so it sees exactly the entries
					// checked at this moment.
					mDealDialog.okDeal(view, itemCheckMap);
				}
				BProgressDialogUtil.closeDialog(context);
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mDealDialog != null) {
					mDealDialog.cancelDeal(view);
				}
				BProgressDialogUtil.closeDialog(context);
				dismiss();
			}
		});
	}

	public void showDialog(String title, List<String> dataList,
			String cancelBn, String okBn, IDealDialog dialog) {
		setDialogTitle(title);
		setListViewData(dataList);
		// A null or empty label leaves the cancel button with the layout's own visibility and
		// text; only a non-empty label makes it visible.
		if (!TextUtils.isEmpty(cancelBn)) {
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(cancelBn);
		}
		if (!TextUtils.isEmpty(okBn)) {
			btn_ok.setText(okBn);
		}
		setDealDialog(dialog);
		show();
	}

	private void setDealDialog(IDealDialog dialog) {
		mDealDialog = dialog;
	}

	private void setDialogTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			txt_title.setText(title);
		}
	}

	private void setListViewData(List<String> datasList) {
		// With no items no adapter is set, so the list keeps what it showed before and
		// multiple-choice mode is not turned on.
		if (datasList == null || datasList.size() == 0) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.exit_dialog_item, datasList);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * @自定义职责：用于处理按钮值
	 */

	public interface IDealDialog {
		public void okDeal(View view, HashMap<String, String> itemCheckMap);

		public void cancelDeal(View view);
	}

}
