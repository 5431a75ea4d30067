/*
 * Fields are kept as strings and start as "", except flow. toString writes them under the keys
 * flow, pmode, ptype, order, start, squareUI, createOrder, finishOrder and reback.
 */
package com.lanveria.payment.pdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment attempt, folded from its events. toString is the JSON object that behavior/pay
 * receives; the times are milliseconds after "start".
 */
public class PayMethodAction {
	/**
	 * flow + "" in toString turns a null flow into the text "null".
	 */
	private String flow;
	private String pmode = "";
	private String ptype = "";
	private String orderId = "";
	private String startTime = "";
	private String squareUITime = "";
	private String createOrderTime = "";
	private String finishOrderTime = "";
	private String rebackTime = "";

	public PayMethodAction(String flow) {
		this.flow = flow;
	}

	public void setPmode(String pmode) {
		this.pmode = pmode;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setSquareUITime(String squareUITime) {
		this.squareUITime = squareUITime;
	}

	public void setCreateOrderTime(String createOrderTime) {
		this.createOrderTime = createOrderTime;
	}

	public void setFinishOrderTime(String finishOrderTime) {
		this.finishOrderTime = finishOrderTime;
	}

	public void setRebackTime(String rebackTime) {
		this.rebackTime = rebackTime;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("flow", flow + "");
			json.put("pmode", pmode);
			json.put("ptype", ptype);
			// The JSON key is "order", not "orderId".
			json.put("order", orderId);
			json.put("start", startTime);
			json.put("squareUI", squareUITime);
			json.put("createOrder", createOrderTime);
			json.put("finishOrder", finishOrderTime);
			json.put("reback", rebackTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
