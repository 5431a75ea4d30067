/*
 * Holds one pay-list entry. BUtility.getPayList fills it from JSON, and callers read it through
 * the getters.
 */
package com.lanveria.payment.model;

/**
 * 支付列表中的一项
 */
public class PayModel {

	private String pmode;
	private String payName;
	private String payType;
	private String payUrl;
	private int isImgLocal;// 1 表示 imageUrl 是本地图片名
	private String imageUrl;
	/**
	 * Filled from the JSON key "showVaule".
	 */
	private String showValue;

	public PayModel(String pmode, String payName, String payType, String payUrl,
			int isImgLocal, String imageUrl, String showValue) {
		this.pmode = pmode;
		this.payName = payName;
		this.payType = payType;
		this.payUrl = payUrl;
		this.isImgLocal = isImgLocal;
		this.imageUrl = imageUrl;
		this.showValue = showValue;
	}

	public String getPmode() {
		return pmode;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayUrl() {
		return payUrl;
	}

	/**
	 * Returns the int flag itself, not a boolean. Per the field comment, 1 means imageUrl is a
	 * local image name.
	 */
	public int isImgLocal() {
		return isImgLocal;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getShowValue() {
		return showValue;
	}
}
