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
	private String showVaule;

	public PayModel(String pmode, String payName, String payType, String payUrl,
			int isImgLocal, String imageUrl, String showVaule) {
		this.pmode = pmode;
		this.payName = payName;
		this.payType = payType;
		this.payUrl = payUrl;
		this.isImgLocal = isImgLocal;
		this.imageUrl = imageUrl;
		this.showVaule = showVaule;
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

	public int isImgLocol() {
		return isImgLocal;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getShowVaule() {
		return showVaule;
	}
}
