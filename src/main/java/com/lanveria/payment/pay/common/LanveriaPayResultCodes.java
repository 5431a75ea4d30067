/*
 * The two outcome codes handed to LanveriaPayResultCallback: success and failure.
 */
package com.lanveria.payment.pay.common;

/**
 * SDK统一的支付success/failure状态码
 */
public enum LanveriaPayResultCodes {
    
	STATUS_SUCCESS,                //支付成功
	STATUS_FAILURE                 //支付失败

}
