/*
 * Callback that receives a single result string.
 */
package com.lanveria.payment.interfaces;

/**
 * 请求结果回调
 */
public interface IResult {

	public void onResult(String result);

}
