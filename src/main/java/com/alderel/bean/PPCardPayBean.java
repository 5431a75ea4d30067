package com.alderel.bean;

import org.json.JSONObject;

/**
 * Card payment request. toString writes the fields as one JSON object.
 */
public class PPCardPayBean {

	/**
	 * The key spelled "methoed" is sent exactly so. method and projectNo have no setters; payType
	 * keeps this value unless setPayType is called.
	 */
	private String method = "payOrder";
	private String payType = "100000000002";
	private String projectNo = "1";
	private String description;
	private String amount;
	private String cardType;
	private String cardValue;//面值
	private String cardNumber;
	private String cardPassword;
	private String appKey;
	private String imsi;
	private String imei;
	private String merId;
	private String chargePoint;
	private String reqOrderId;// 订单id
	private String sign;

	
	public final void setReqOrderId(String reqOrderId) {
		this.reqOrderId = reqOrderId;
	}
	public final void setPayType(String payType) {
		this.payType = payType;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final void setAmount(String amount) {
		this.amount = amount;
	}
	public final void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public final void setCardValue(String cardValue) {
		this.cardValue = cardValue;
	}
	public final String getCardNumber() {
		return cardNumber;
	}
	public final void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public final void setCardPassword(String cardPassword) {
		this.cardPassword = cardPassword;
	}
	public final String getAppKey() {
		return appKey;
	}
	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public final void setImei(String imei) {
		this.imei = imei;
	}
	public final String getMerId() {
		return merId;
	}
	public final void setMerId(String merId) {
		this.merId = merId;
	}
	public final void setChargePoint(String chargePoint) {
		this.chargePoint = chargePoint;
	}
	public final void setSign(String sign) {
		this.sign = sign;
	}
	@Override
	public String toString() {
		// A field never set prints as the text null inside quotes, not as JSON null. Values are
		// escaped, so quotes and backslashes in them stay inside their strings.
		return "{\"methoed\":\"" + escape(method) + "\", \"payType\":\"" + escape(payType)
				+ "\", \"projectNo\":\"" + escape(projectNo) + "\","
				+ "\"description\":\"" + escape(description) + "\", \"amount\":\""
				+ escape(amount) + "\", \"cardType\":\"" + escape(cardType)
				+ "\", \"cardValue\":\"" + escape(cardValue) + "\", \"cardNumber\":\""
				+ escape(cardNumber) + "\", \"cardPassword\":\"" + escape(cardPassword)
				+ "\", \"appKey\":\"" + escape(appKey) + "\", \"imsi\":\"" + escape(imsi)
				+ "\","
				+ "\"imei\":\"" + escape(imei) + "\", \"merId\":\"" + escape(merId) + "\","
				+ "\"chargePoint\":\"" + escape(chargePoint) + "\","
				+ "\"reqOrderId\":\"" + escape(reqOrderId) + "\","
				+ "\"sign\":\"" + escape(sign) + "\"}";
	}

	private static String escape(String value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}
	
	
}
