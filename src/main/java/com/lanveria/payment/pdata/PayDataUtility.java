/*
 * Static front for StatisticsManager. addPayData builds a StatisticsEvent stamped with the current
 * time and the most recently set ptype. sendPayData passes the given parameters to sendAll.
 */
package com.lanveria.payment.pdata;

import java.util.HashMap;

/**
 * 支付统计埋点：事件交给 StatisticsManager，带上最近一次设置的 ptype（"1" 成功，"2" 失败，"3" 取消）
 */
public class PayDataUtility {
	/**
	 * Shared by all payments. It keeps its value until the next setPtype, so later events carry
	 * the previous outcome.
	 */
	private static String sPtype = "";

	public static void setPtype(String ptype) {
		sPtype = ptype;
	}

	public static void addPayData(String type, String pmode, String orderId) {
		StatisticsManager.getInstance().addStatisticsEvent(
				new StatisticsEvent(type, pmode, orderId, sPtype));
	}

	public static void sendPayData(HashMap parameterMap) {
		StatisticsManager.getInstance().sendAll(parameterMap);
	}
}
