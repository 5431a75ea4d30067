/*
 * A confirmation dialog for a one-step payment that shows the amount and item description from the
 * parameter map, a service phone number and an icon chosen by SIM type. showDialog stores an
 * IOnePayDialog and shows the dialog. The confirm area then calls okPay and the other-method text
 * calls goOtherPay, each followed by dismiss.
 */
package com.lanveria.payment.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.payment.R;

import java.util.HashMap;

public class OneBondPay extends Dialog {
	private TextView bt_cancel;
	private TextView telephone;
	private TextView txt_message;
	private LinearLayout bt_ok;
	private View.OnTouchListener touchListener;
	private IOnePayDialog onePayDialog;
	
	public OneBondPay(Context context,boolean flag) {
		super(context, android.R.style.Theme_Dialog);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_key_pay);
		setCancelable(flag);
		setCanceledOnTouchOutside(false);
		touchListener = new BTouchStateListener();
		bt_ok = (LinearLayout)findViewById(R.id.pay_one_button);
		bt_cancel = (TextView)findViewById(R.id.pay_one_method);
		// Codes 1, 2 and 3 each pick their own icon; any other value keeps the icon set in the
		// layout.
		int simType = BUtility.checkSIMType(context);
		if(simType == 1){
			findViewById(R.id.pay_one_icon).setBackgroundResource(R.drawable.onekey_move);
		}else if(simType == 2){
			findViewById(R.id.pay_one_icon).setBackgroundResource(R.drawable.onekey_union);
		}else if(simType == 3){
			findViewById(R.id.pay_one_icon).setBackgroundResource(R.drawable.onekeyd_dx);
		}
		bt_ok.setOnTouchListener(touchListener);
		bt_cancel.setOnTouchListener(touchListener);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(onePayDialog!=null){
					onePayDialog.okPay(view);
				}
				dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(onePayDialog!=null){
					onePayDialog.goOtherPay(view);
				}
				dismiss();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling with Back only dismisses, and neither callback runs.
				dismiss();
			}
		});
		
		telephone = (TextView)findViewById(R.id.pay_one_serTel);
	    txt_message = (TextView)findViewById(R.id.pay_one_content);
	}
	
	private void setDealDialog(IOnePayDialog dialog) {
		onePayDialog = dialog;
	}
	
	public void showDialog(HashMap parameterMap,IOnePayDialog dialog){
		Object desc = parameterMap.get("desc");
		Object amount = parameterMap.get("amt");
		// The values are joined as objects, so a missing "amt" or "desc" key shows as the text
		// null.
		String message = "确认支付<font color=\"#FFF000\">"+amount+"元</font>购买<font color=\"#FFF000\">"+desc+"</font>";
		txt_message.setText(Html.fromHtml(message));
		// This default number is shown unless the map holds a non-empty "telServer" value.
		String serTel = "<ul>075500000000</ul>";
		if(parameterMap.containsKey("telServer")){
			String tel = (String)parameterMap.get("telServer");
			if(!TextUtils.isEmpty(tel)){
				serTel = "<ul>"+tel+"</ul>";
			}
		}
		telephone.setText(Html.fromHtml(serTel));
		// The callback is stored before show, so a tap right after showing already reaches it.
		setDealDialog(dialog);
		show();
	}
	
	/**
	 * @自定义职责：用于处理按钮值
	 */

	public interface IOnePayDialog {
		public void okPay(View view);
		public void goOtherPay(View view);
	}

}
