/*
 * Checks that PPCardPayBean.toString produces parseable JSON holding every set field unchanged,
 * the fixed methoed and projectNo values, and all sixteen keys in total.
 */
package com.alderel.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class PPCardPayBeanTest {

	@Test
	public void requestTextIsJsonWithTheFieldValues() throws Exception {
		PPCardPayBean bean = new PPCardPayBean();
		bean.setAmount("30");
		bean.setCardNumber("1234");
		bean.setPayType("2");
		bean.setReqOrderId("order-7");
		// The quotes and the backslash only survive if toString escapes them, because otherwise
		// the JSONObject below cannot parse the text.
		bean.setDescription("60 \"gold\" C:\\");

		JSONObject json = new JSONObject(bean.toString());
		assertEquals("payOrder", json.getString("methoed"));
		assertEquals("2", json.getString("payType"));
		assertEquals("1", json.getString("projectNo"));
		assertEquals("30", json.getString("amount"));
		assertEquals("1234", json.getString("cardNumber"));
		assertEquals("order-7", json.getString("reqOrderId"));
		assertEquals("60 \"gold\" C:\\", json.getString("description"));
		// a field never set is the text null
		assertEquals("null", json.getString("sign"));
		// Sixteen keys means every field is written, whether it was set or not.
		assertEquals(16, json.length());
	}
}
