/*
 * Defines the two outcomes a payment reports, each carrying a status code and a message.
 */
package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

public interface LanveriaPayResultCallback {

	//支付成功
	public void onSuccess(LanveriaPayResultCodes status, String msg);
	
	//支付失败或取消支付
	public void onFailure(LanveriaPayResultCodes status, String msg);
	
}
