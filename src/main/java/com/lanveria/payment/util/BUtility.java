/*
 * Static helpers for the payment code: reading and writing the payment preferences, parsing the
 * pay list, checking and converting parameter maps, signing requests, reading device, network and
 * SIM details, and two payment entry points. smsPay picks a channel from the SIM operator, creates
 * the order through an anonymous CreateOrderTask, merges the order fields into the parameters and
 * hands them to LanveriaPayProxy.requestCommon. startByMode puts pmode into the parameters and
 * opens the web pay window.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.CreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付库的公共工具方法
 */
public class BUtility {

	/** 必填的支付参数 */
	private static final String[] REQUIRED_PARAMS = { BConstant.PAY_APP_ID, BConstant.PAY_SID,
			BConstant.PAY_AMT, BConstant.PAY_DESC, BConstant.PAY_PTYPE, BConstant.PAY_SITEMID };

	/**
	 * 读取支付配置（web_payconfig）：String.class 没有时为 ""，Integer.class 没有时为 0
	 */
	public static Object getValue(Context context, String key, Class<?> type) {
		SharedPreferences sp = context.getSharedPreferences(BConstant.PAY_CONFIG_WEB, 0);
		// Reading through getAll accepts a value of any stored type without a ClassCastException.
		// The Integer path parses the value's text, so a stored "12 " becomes 12.
		Object value = sp.getAll().get(key);
		if (type == Integer.class) {
			return value == null ? 0 : Integer.valueOf(value.toString().trim());
		}
		return value == null ? "" : value.toString();
	}

	/**
	 * 保存支付配置（web_payconfig）
	 */
	public static void saveValue(Context context, String key, Object value, Class<?> type) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				BConstant.PAY_CONFIG_WEB, 0).edit();
		if (type == Integer.class) {
			// value must be an Integer when type is Integer.class. For strings, null is stored as
			// a removal of the key.
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 保存的支付配置，JSON 文本
	 */
	public static String getPayConfig(Context context) {
		// Returns every stored entry as one JSON object, for example {"a":"x","n":3}.
		return new JSONObject(context.getSharedPreferences(BConstant.PAY_CONFIG_WEB, 0)
				.getAll()).toString();
	}

	/**
	 * 同步得到的支付列表，没有时为空
	 */
	public static List<PayModel> getInitConfig(Context context) {
		String payList = (String) getValue(context, BConstant.PAY_LIST, String.class);
		// A null or empty pay list returns an empty list without any parsing.
		if (TextUtils.isEmpty(payList)) {
			return new ArrayList<PayModel>();
		}
		return getPayList(context, payList);
	}

	/**
	 * 解析支付列表；短信支付（pmode 0）只在 BConstant.isShowSms 时列出
	 */
	public static List<PayModel> getPayList(Context context, String json) {
		List<PayModel> list = new ArrayList<PayModel>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String pmode = item.optString("pmode");
				// pmode is compared as text. An item with no pmode gets "" from optString and is
				// always kept.
				if ("0".equals(pmode) && !BConstant.isShowSms(context)) {
					continue;
				}
				// Missing fields become "" or 0. The show value is read from the key "showVaule".
				list.add(new PayModel(pmode, item.optString("payName"),
						item.optString("payType"), item.optString("payUrl"),
						item.optInt("isImgLocal"), item.optString("imageUrl"),
						item.optString("showVaule")));
			}
		} catch (Exception e) {
			// A malformed item ends parsing. Items added before it are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 检查必填参数，缺少时提示并返回 false
	 */
	public static boolean checkParameter(Context context, HashMap parameterMap) {
		for (String key : REQUIRED_PARAMS) {
			Object value = parameterMap == null ? null : parameterMap.get(key);
			// A value counts as missing when it is null or its text is empty. A null map fails on
			// the first key.
			if (value == null || TextUtils.isEmpty(value.toString())) {
				Toast.makeText(context, BConstant.getLessParam(context, BConstant.LESSPARAM_KEY),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 复制为 HashMap<String, String>，值转为文本
	 */
	public static HashMap<String, String> conversionMap(Map parameterMap) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Object o : parameterMap.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			Object value = entry.getValue();
			// Keys become text, so an Integer key 5 becomes "5". Null values stay null.
			map.put(entry.getKey() + "", value == null ? null : value.toString());
		}
		return map;
	}

	/**
	 * JSON 对象转为 HashMap<String, String>，解析失败时为空
	 */
	public static HashMap<String, String> jsonToMap(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				// getString turns non-string values into text. For example, {"n":1,"o":{"a":2}}
				// gives "1" and "{\"a\":2}".
				map.put(key, jsonObject.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String getResult(HashMap<String, String> map, String key) {
		return map.get(key);
	}

	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// If decoding fails, for example on "%zz", the input is returned unchanged.
			return str;
		}
	}

	/**
	 * 签名：参数按键排序拼成 k=v&k=v，再接上密钥，取 MD5 十六进制
	 */
	public static String getNewSign(HashMap<String, String> map, String key) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the pairs by key. For example, {b=2, a=1} with key "K" hashes "a=1&b=2K".
		// A null value is written as empty.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=")
					.append(entry.getValue() == null ? "" : entry.getValue());
		}
		sb.append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getUnixTimestamp() {
		// Seconds since the epoch, as text.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static int getResId(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean getAlertOfNetWork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "" : info.getTypeName();
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isSimExists(Context context) {
		// Only SIM_STATE_READY counts, so an absent or locked SIM gives false.
		return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * IMSI，没有或无权读取时为 null
	 */
	public static String getImsi(Context context) {
		try {
			// A SecurityException thrown when the permission is missing is caught and gives null.
			return getTelephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImei(Context context) {
		try {
			return getTelephony(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPhoneNo(Context context) {
		try {
			return getTelephony(context).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * SIM 卡运营商：1 中国移动，2 中国联通，3 中国电信，0 其他
	 */
	public static int checkSIMType(Context context) {
		// Matched as exact strings against the code groups listed. An empty operator string, such
		// as with no SIM, falls through to 0.
		String operator = getTelephony(context).getSimOperator();
		if (operator == null) {
			return 0;
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return 1;
		} else if (operator.equals("46001") || operator.equals("46006")) {
			return 2;
		} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return 3;
		}
		return 0;
	}

	/**
	 * 本机 IPv4 地址，没有时为 ""
	 */
	public static String getHostIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback IPv4 address in interface order. With several
					// networks, the winner depends on that order.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getClientIp(Context context) {
		return getHostIp(context);
	}

	/**
	 * 最近一次定位 "纬度,经度"，没有时为 ""
	 */
	public static String getGpsInfo(Context context) {
		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are tried, and the first one with a cached fix wins. No new
			// fix is requested.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLatitude() + "," + location.getLongitude();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels for the current orientation, for example "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static int getScreenOrientation(Context context) {
		// Returns one of the Configuration.ORIENTATION_ constants.
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * 短信支付：按 SIM 卡运营商选渠道（移动 31，联通 109，电信 117），向支付服务器创建订单，
	 * 订单与渠道参数并入支付参数后交给 LanveriaPayProxy
	 */
	public static void smsPay(final Context context, HashMap parameterMap,
			final LanveriaPayResultCallback callback) {
		// Without a ready SIM the type is 0. That yields no channel, so the method shows a toast
		// and returns without creating an order or calling the callback.
		int simType = isSimExists(context) ? checkSIMType(context) : 0;
		final String pmode = simType == 1 ? LanveriaPayProxy.PAY_TYPE_YIDONGJIDI + ""
				: simType == 2 ? LanveriaPayProxy.PAY_LIAN_TONG + ""
				: simType == 3 ? LanveriaPayProxy.PAY_TYPE_TIANYIKONGJIAN + "" : null;
		if (pmode == null) {
			Toast.makeText(context, BConstant.getPaymentchannelError(context,
					BConstant.PAYMENTCHANNELERROR_KEY), Toast.LENGTH_SHORT).show();
			return;
		}
		final HashMap<String, String> payMap = conversionMap(parameterMap);
		new CreateOrderTask(context, new LanveriaOrderCreateCallback() {
			@Override
			public void onCallback(String order) {
				// When the order is null nothing further happens, and the callback is never
				// called.
				if (order != null) {
					// The order fields are merged over the payment parameters, so a key with the
					// same name takes the server's value. ORDER is then copied to the PAY_ORDER
					// key.
					payMap.putAll(jsonToMap(order));
					payMap.put(BConstant.PAY_ORDER, payMap.get("ORDER"));
					new LanveriaPayProxy(context).requestCommon(pmode, payMap, callback);
				}
			}
		}) {
			private String orderId = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				PayDataUtility.addPayData("createOrder", pmode, "");
			}

			@Override
			protected String doInBackground(HashMap<String, String>... params) {
				HashMap<String, String> requestMap = new HashMap<String, String>();
				// Reads the caller's map by these literal key names, unlike AlipayCreateOrderTask,
				// which uses the LanveriaPayProxy key constants.
				for (String key : new String[] { "sid", "appid", "sitemid", "amt", "ptype",
						"mid", "productId" }) {
					requestMap.put(key, payMap.get(key));
				}
				requestMap.put(BConstant.PAY_PMODE, pmode);
				requestMap.put(BConstant.IMSI, getImsi(mContext));
				HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext,
						BConstant.getPayApiCnHost(mContext, BConstant.NEW_PAYMENT_HOST_KEY, payMap)
								+ "payment/create", requestMap);
				try {
					JSONObject json = new JSONObject((String) maps.get("result"));
					if (json.getInt("code") == 200) {
						JSONObject result = json.getJSONObject("result");
						orderId = result.getString("ORDER");
						if (result.getInt("RET") == 0) {
							// Returns the whole result object as JSON text, not only ORDERINFO, so
							// onCallback can merge every field.
							return result.toString();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				PayDataUtility.addPayData("finishOrder", pmode, orderId);
			}
		}.execute(payMap);
	}

	/**
	 * 没有支付地址的 web 支付：在支付页地址（配置 "address"，默认 ADDRESS_VALUE）打开，pmode 交给页面
	 */
	public static void startByMode(Activity activity, String pmode, HashMap parameterMap) {
		// Changes the caller's map in place. openWebWindow receives only the activity and the
		// address.
		parameterMap.put(BConstant.PAY_PMODE, pmode);
		String address = (String) getValue(activity, BConstant.ADDRESS_NAME, String.class);
		// A missing or empty "address" setting falls back to ADDRESS_VALUE.
		new BPayProxy().openWebWindow(activity,
				TextUtils.isEmpty(address) ? BConstant.ADDRESS_VALUE : address);
	}
}
