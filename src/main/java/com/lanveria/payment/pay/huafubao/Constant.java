/*
 * Fixed strings for the Huafubao plugin: the update-interface address and the bundled plugin file
 * name.
 */
package com.lanveria.payment.pay.huafubao;

public class Constant {
	
	public static final String server_url = "http://payment.umpay.com/hfwebbusi/pay/wxVersionUpdate.do";//更新接口
	public static final String PAY_PLUGIN_NAME = "huafubaopsV1.1.5_0002.apk";	//话付宝插件，由本地内置导入
}
