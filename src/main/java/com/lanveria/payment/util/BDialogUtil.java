/*
 * Shows a payment alert with a title, message and two buttons from the pay_alert_dialog layout.
 * Callers construct it, then call showDialog, which fills the texts, stores an IDealDialog
 * callback and shows it. Each button calls its matching callback method, if one is set, and then
 * dismisses. Touching outside never closes it; the back key closes it only when the constructor's
 * cancel flag is true.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.payment.R;

public class BDialogUtil extends Dialog {

	private Button bt_ok;
	private Button bt_cancel;
	private TextView txt_message;
	private TextView txt_title;

	private IDealDialog mDealDialog;
	private View.OnTouchListener touchListener;

	public BDialogUtil(Context context, boolean cancel) {
		super(context, android.R.style.Theme_Dialog);
		// Android requires requestFeature before setContentView; calling it afterwards throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_alert_dialog);
		setCancelable(cancel);
		setCanceledOnTouchOutside(false);
		touchListener = new BTouchStateListener();
		bt_ok = (Button) findViewById(R.id.pay_dialog_ok);
		bt_cancel = (Button) findViewById(R.id.pay_dialog_cancle);

		bt_ok.setOnTouchListener(touchListener);
		bt_cancel.setOnTouchListener(touchListener);

		bt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.okDeal(v);
				}
				// The callback runs before dismiss, and the dialog is dismissed even when no
				// listener is set.
				dismiss();
			}
		});

		bt_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.cancelDeal(v);
				}
				dismiss();
			}
		});

		txt_message = (TextView) findViewById(R.id.pay_dialog_msg);
		txt_title = (TextView) findViewById(R.id.pay_dialog_title);
	}

	/**
	 * 
	 * @param title
	 *            标题 为空时不设置
	 * @param message
	 *            提示语句
	 * @param leftbtn
	 *            左按钮 为空时不显示
	 * @param rightbtn
	 *            右按钮文字 为空时使用默认文字
	 * @param listener
	 *            事件监听
	 */
	public void showDialog(String title, String message, String leftbtn,
			String rightbtn, IDealDialog listener) {
		setMyTitle(title);
		setMessage(message);
		// The cancel button is only ever made visible here, never hidden, so on a reused instance
		// an earlier label stays shown after a call with an empty leftbtn.
		if (!TextUtils.isEmpty(leftbtn)) {
			bt_cancel.setVisibility(View.VISIBLE);
			bt_cancel.setText(leftbtn);
		}

		if (!TextUtils.isEmpty(rightbtn)) {
			bt_ok.setText(rightbtn);
		}
		// Replaces any earlier listener; passing null leaves buttons that only dismiss.
		setDealDialog(listener);

		show();
	}

	private void setDealDialog(IDealDialog dealDialog) {
		this.mDealDialog = dealDialog;
	}

	private void setMessage(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// Up to 10 characters keeps the layout's gravity; longer text gets a leading tab and
			// left alignment, which is never reset for later short messages on the same instance.
			if (msg.length() <= 10) {
				txt_message.setText(msg);
			} else if (msg.length() <= 21) {
				txt_message.setText("	" + msg);
				txt_message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			} else {
				txt_message.setText("	" + msg);
				txt_message.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
		}

	}

	private void setMyTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			txt_title.setText(title);
		}
	}

	public interface IDealDialog {
		public void okDeal(View v);

		public void cancelDeal(View v);
	}
}
