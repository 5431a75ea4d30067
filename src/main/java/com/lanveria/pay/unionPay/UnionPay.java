/*
 * Bridges game payment requests to the payment library and reports the outcome to Lua. The
 * singleton preloads payment configuration once, when it is constructed. pay parses the order
 * JSON, renames its fields into the library's request map and starts payment with the shared
 * callback. The order string is kept in payOrder so the success callback can return it to Lua's
 * "PayResult"; failure passes null instead.
 */
package com.lanveria.pay.unionPay;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BPayConfigUtil;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.tractor.Game;

import java.util.HashMap;

import org.json.JSONObject;

public class UnionPay {
	/**
	 * Single instance: it is built on the first call, and each call hands it the current Activity.
	 */
	private static UnionPay instance;
	private Activity context;
	private String payOrder = null;
		
	public static UnionPay getInstance(Activity ctx) {
		if (instance == null) {
			instance = new UnionPay(ctx);
		}
		instance.context = ctx;
		
		return instance;
	}
	
	private UnionPay(Activity context) {
		this.context = context;
		// 初始化SDK 预加载
		try {
			HashMap requestMap = new HashMap();
			requestMap.put("appid", 0); // 应用ID (请用户定义)
			requestMap.put("sid", 0); // 应用 ID 对应的 Site ID (请用户定义)
			BPayConfigUtil.preLoadConfigInfo(context, requestMap); // 初始化掌付


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pay(String order) {
		try {
			// payOrder is stored before parsing and read later by the callback. A second pay
			// before the first result arrives therefore makes the first result report the second
			// order.
			payOrder = order;
			JSONObject jObj = new JSONObject(order);

			// getString throws if any of these keys is absent. The catch only prints the trace, so
			// no payment starts and Lua receives no PayResult.
			String price = jObj.getString("price");
			String paysid = jObj.getString("paysid");
			String type = jObj.getString("type");
			String appid = jObj.getString("appid");
			String sitemid = jObj.getString("sitemid");
			String mid = jObj.getString("mid");
			String flow = jObj.getString("flow");
			String desc = jObj.getString("desc");

			HashMap parameterMap = new HashMap(); // 请求参数
			parameterMap.put("amt", price); // 支付金额
			parameterMap.put("sid", paysid); // 计费点
			parameterMap.put("ptype", type); // 充值类型
			parameterMap.put("appid", appid); // 应用ID
			parameterMap.put("sitemid", sitemid);
			parameterMap.put("mid", mid);
			parameterMap.put("flow", flow);
			parameterMap.put("desc", desc); // 计费点描述
			parameterMap.put("orientation", "0"); // 屏幕方向
			// optString yields an empty string when payCnHost is absent, so this entry is optional
			// in the order JSON.
			parameterMap.put("payCnHost", jObj.optString("payCnHost")); // 支付服务器地址（可选）

			LanveriaPayUtil.pay(context, parameterMap, callback); // 进行回调
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private LanveriaPayResultCallback callback = new LanveriaPayResultCallback() {
		
		/**
		 * 支付结果回调
		 * LanveriaPayResultCodes 支付状态
		 */
		@Override
		public void onSuccess(LanveriaPayResultCodes result, String payResult) {
			Game.callLua("PayResult", payOrder); // lua处理
		}
		
		@Override
		public void onFailure(LanveriaPayResultCodes result, String payResult) {
			Game.callLua("PayResult", null); // lua error
		}
	};
}
