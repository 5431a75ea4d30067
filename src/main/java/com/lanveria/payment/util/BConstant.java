/*
 * Holds the payment module's stored-config keys, built-in default texts and URLs, and static
 * getters that return a saved override for a key or fall back to the built-in default. Most
 * settings come in pairs: a _KEY constant naming the stored entry and an unsuffixed constant
 * holding its default. Each getter reads through getPayConfigInfo, while initPayConfig writes
 * every field of a flat JSON object into the web_payconfig preferences as a string. getInitConfig
 * supplies a fixed starter pay list. isShowSms checks whether the current amount and pay type
 * appear in the saved payMoney list.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.model.PayModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BConstant {

	public static String PAY_HOST;
	public static final String ADDRESS_VALUE = "http://pal.payvendor.example/";
	public static final String ADDRESS_NAME = "address"; //sp配置中地址的键值
	public static final String FIRST_SEND_URL = "http://paycn.payvendor.example/flash_pay_order.php";
	// 联通沃支付默认url
	public static final String LIANTONGWO_URL = "http://paycn.payvendor.example/unicom_pay_order.php";
	/**
	 * Default returned by getPayApiCnHost; it ends in a slash because BPayConfigUtil appends its
	 * request path directly after the host.
	 */
	public static final String NEW_PAYMENT_HOST = "https://paycnapi.payvendor.example/";
	public static final String OLD_PAYMENT_HOST = "http://paycn.payvendor.example/pay_order_alipay.php";
	/**
	 * BPayConfigUtil saves the server's flash_url, alipay_url and union_url fields under these
	 * three keys through BUtility.saveValue.
	 */
	public static final String FIRST_SEND_URL_KEY = "flash_url"; // 一键充值地址key
	public static final String LIANTONGWO_URL_KEY = "union_url"; // 联通沃支付地址key
	public static final String OLD_PAYMENT_HOST_KEY = "alipay_url"; // 支付宝web支付地址
	public static final String NO_NETWORK = "暂无可用网络连接";
	public static final String NO_NETWORK_KEY = "nonetwork";// 网络检测key
	/**
	 * initPayConfig opens this file with mode 0, which is private to the app.
	 */
	public static final String PAY_CONFIG_WEB = "web_payconfig";// 支付配置sp文件名
	public static final String PAY_CONFIG = "payConfig";
	public static final String MAIN_UPDATE = "updated";//在mainActivity里面的key
	public static final String MAIN_FIRST = "main_isFirst";//main是否第一次
    public static final String NEW_PAYMENT_HOST_KEY = "payNewHost"; //新oreder连接

	// 版本
	public static final String PAY_VERSION = "v2.0";

	// 屏幕方向，默认为0
	public static final String ORIENTATION = "orientation";
	/**
	 * Returned by getOrientation when nothing is saved under the given key.
	 */
	public static final String ORIENTATION_VALUE = "0";
    public static final String ALONE_PAY_TYPE = "aloneType";
    // 华建短信默认语句
	public static final String HUAJIANMSG1 = "此操作会发送一条短信，并扣取费用";
	public static final String HUAJIANMSG1_KEY = "huajianMsg1";// 华建短信key
	public static final String HUAJIANMSG2 = "元（不包含信息费），信息费由运营商收取，继续请按确定，退出请按取消";
	public static final String HUAJIANMSG2_KEY = "huajianMsg2";

    // 流量充值
	public static final String PAY_FLOW = "flow";
	// 安全支付服务连接
	public static final String MORESETUPMESSAGE = "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
	public static final String MORESETUPMESSAGE_KEY = "moreSetUpMessage"; //盒子里安装安全服务key

	public static final String PAY_LIST = "payList"; // 初始化支付列表

	/** 时间类型 */
	public static final String One_Minute = "Minute";
	public static final String One_Hour = "Hour";
	public static final String One_Day = "Day";
	public static final String One_Week = "Week";

	// 短信支付金额配置key，值中每项以下划线包围
	public static final String PAY_MONEY = "payMoney";
	/** 短信发送后的提示语句，后台没返回时用默认语句 */
	
	public static final String SEND_RESULT = "支付短信请求已发送成功！";
	public static final String SEND_RESULT_KEY = "sendresult";
	
	/**
	 * Not a key: this is the default getTimeStamp returns, and the stored entry is named by
	 * TIMESTAMP_KEY; H5CACHE below works the same way with H5CACHE_KEY.
	 */
	public static final String TIMESTAMP = "yes";
	public static final String H5CACHE = "yes";//是否开启webview缓存
	
	/** SIM卡类型 */
	public static final String SIM_TYPE = "simType";
	
	public static final String IP = "ip";
	public static final String OPERATOR = "operator";
	public static final String PHONE = "phone";
	public static final String GPS = "gps";
	public static final String PHONE_TYPE = "phoneType";
	public static final String IMSI = "imsi";


	/** h5 提示语句 */
	public static final String LOADING_FAIL = "连接失败，请重试";
	public static final String LOADING_FAIL_KEY = "loadingFail";
	public static final String LOADING_YEMIAN = "正在加载数据...";
	public static final String LOADING_YEMIAN_KEY = "ymalert";
	public static final String LOADING_ALERT = "正在为您连接，请稍后....";
	public static final String LOADING_ALERT_KEY = "loadalert";
	/**
	 * getWeixinAlert falls back to this constant, not WEIXIN_ALERT; both hold the same text, but
	 * changing WEIXIN_ALERT alone does not change the fallback.
	 */
	public static final String WENXIN_ALERT = "温馨提示";
	public static final String WEIXIN_ALERT = "温馨提示";
	public static final String WEIXIN_ALERT_KEY = "prompt";
	
	/** 支付失败、支付成功*/
	public static final String PAYMENTFAIL = "支付失败";
	public static final String PAYMENTFAIL_KEY = "paymentFail";
	public static final String PAYMENTSUCCESS = "支付成功";
	public static final String PAYMENTSUCCESS_KEY = "paymentSeccuss";

	public static final String SETUPPAYMENT = "请先安装财付通安全支付服务";
	public static final String SETUPPAYMENT_KEY = "setUpPayment";

	public static final String EXCEPTION = "出现异常";
	public static final String EXCEPTION_KEY = "exception";

	public static final boolean IS_DEBUG = false;
	public static final boolean IS_PRINT_LOG = false;

	/** h5 缺少参数提示*/
	public static final String LESSPARAM = "参数不全，请检查参数";
	public static final String LESSPARAM_KEY = "lessParam";
	public static final String TIMESTAMP_KEY = "timestamp";
	public static final String TIMESTAMP_INDEX_KEY = "timestamp_index";
	
	public static final String UPDATE_TIMESTAMP_KEY = "update_time";
	public static final String H5CACHE_KEY = "h5cache";

	/* 参数格式错误*/
	public static final String PARAMFORMATERROR = "参数格式错误";
	public static final String PARAMFORMATERROR_KEY = "paramFormatError";

	/* 支付渠道参数错误*/
	public static final String PAYMENTCHANNELERROR = "支付渠道参数错误";
	public static final String PAYMENTCHANNELERROR_KEY = "paymentchannelError";

	/* 支付参数key*/
	public static final String PAY_MID = "mid";
	public static final String PAY_VERSION_NAME = "version_name";
	public static final String PAY_PMODE = "pmode";
	public static final String PAY_PTYPE = "ptype";
	public static final String PAY_ORDER = "order";
	public static final String PAY_APP_ID = "appid";
	public static final String PAY_AMT = "amt";
	public static final String PAY_SITEMID = "sitemid";
	public static final String PAY_SID = "sid";
	public static final String PAY_PRODUCTID = "productId";
	public static final String PAY_DESC = "desc";

	public static final String TELPHOE_SERVER = "055500000000";
	
	public static final int TIME_OUT = 60 * 1000;
	/** 获取联通沃支付url */
	public static String getLianTongWoUrl(Context context, String key) {
		// Same pattern as the getters below: TextUtils.isEmpty treats null and "" alike, so a
		// missing key and an empty saved value both yield the built-in value.
		String url = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(url)) {
			url = BConstant.LIANTONGWO_URL;
		}
		return url;
	}

	/**
	 * 获取支付宝url
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPayOldHost(Context context, String key) {
		String url = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(url)) {
			url = BConstant.OLD_PAYMENT_HOST;
		}

		return url;
	}

	/**
	 * 网络检测的值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getNetAlert(Context context, String key) {
		String networkAlertTip = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(networkAlertTip)) {
			networkAlertTip = BConstant.NO_NETWORK;
		}

		return networkAlertTip;
	}

	/**
	 * 更改横竖屏
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getOrientation(Context context, String key) {
		String orientation = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(orientation)) {
			orientation = BConstant.ORIENTATION_VALUE;
		}

		return orientation;
	}

	/**
	 * 支付短信发送的返回消息提示语句--如果没有返回 则用默认的
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSendResult(Context context, String key) {
		String result = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(result)) {
			result = BConstant.SEND_RESULT;
		}

		return result;
	}

	/**
	 * 时间戳配置
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getTimeStamp(Context context, String key) {
		String str = getPayConfigInfo(context, key);

		// Only a saved value is trimmed, so " no " comes back as "no"; the default is returned
		// unchanged.
		return TextUtils.isEmpty(str) ? BConstant.TIMESTAMP : str.trim();
	}

	/**
	 * 转化不同环境下的配置
	 * 
	 * @param context
	 * @param key
	 * @param parameterMap
	 * @return
	 */
	public static String getPayApiCnHost(Context context, String key,
			HashMap<String, String> parameterMap) {
		String host = null;
		// A key present with a null or empty value falls through to the default just like an
		// absent key; the result depends only on the map, not on saved config.
		if (parameterMap != null && parameterMap.containsKey("payCnHost")) {
			host = parameterMap.get("payCnHost");
			if (!TextUtils.isEmpty(host)) {
				return host;
			}
		}

		return BConstant.NEW_PAYMENT_HOST;
	}

	/**
	 * 设置一键充值url
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getFlashPayUrl(Context context, String key) {
		String url = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(url)) {
			url = BConstant.FIRST_SEND_URL;
		}

		return url;
	}

	
	/**
	 * h5 loadingFail参数参数配置
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLoadingFail(Context context, String key) {
		String loadingFail = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(loadingFail)) {
			loadingFail = BConstant.LOADING_FAIL;
		}
		return loadingFail;
	}

	/**
	 * 是否开启h5的缓存
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getH5cache(Context context, String key) {
		String str = getPayConfigInfo(context, key);

		// Unlike getTimeStamp, the saved value is not trimmed, so " yes" is returned with its
		// leading space.
		return TextUtils.isEmpty(str) ? BConstant.H5CACHE : str;
	}
	
	/**
	 * h5 参数不全提示
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLessParam(Context context, String key) {
		String param = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(param)) {
			param = BConstant.LESSPARAM;
		}

		return param;
	}
	
	/**
	 * h5支付失败提示
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPaymentFail(Context context, String key) {
		String fail = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(fail)) {
			fail = BConstant.PAYMENTFAIL;
		}

		return fail;
	}
	
	/**
	 * h5支付成功提示
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPaymentSuccess(Context context, String key) {
		String success = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(success)) {
			success = BConstant.PAYMENTSUCCESS;
		}

		return success;
	}
	
	/**
	 * 安全支付服务连接
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMoreSetUpMessage(Context context, String key) {
		String moreSetUpMessage = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(moreSetUpMessage)) {
			moreSetUpMessage = BConstant.MORESETUPMESSAGE;
		}

		return moreSetUpMessage;
	}
	
	/**
	 * 安全支付服务连接
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSetUpPayment(Context context, String key) {
		String setUpPayment = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(setUpPayment)) {
			setUpPayment = BConstant.SETUPPAYMENT;
		}

		return setUpPayment;
	}
	
	/**
	 * 华建短信提示语句一
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getHuajianMsg1(Context context, String key) {
		String huajianMsg1 = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(huajianMsg1)) {
			huajianMsg1 = BConstant.HUAJIANMSG1;
		}

		return huajianMsg1;
	}
	/**
	 * 华建短信提示语句二
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getHuajianMsg2(Context context, String key) {
		String huajianMsg2 = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(huajianMsg2)) {
			huajianMsg2 = BConstant.HUAJIANMSG2;
		}

		return huajianMsg2;
	}
	
	/**
	 * 支付参数格式错误
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getParamFormatError(Context context, String key) {
		String paramError = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(paramError)) {
			paramError = BConstant.PARAMFORMATERROR;
		}

		return paramError;
	}
	
	/**
	 * 支付全渠道参数错误
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPaymentchannelError(Context context, String key) {
		String paymentchannelError = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(paymentchannelError)) {
			paymentchannelError = BConstant.PAYMENTCHANNELERROR;
		}
		
		return paymentchannelError;
	}
	
	/**
	 * 温馨提示参数设置
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getWeixinAlert(Context context, String key) {
		String weixinAlert = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(weixinAlert)) {
			// Falls back to WENXIN_ALERT, not WEIXIN_ALERT.
			weixinAlert = BConstant.WENXIN_ALERT;
		}
		
		return weixinAlert;
	}
	
	/**
	 * 加载数据，请稍等
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getYeMianAlert(Context context, String key) {
		String alert = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(alert)) {
			alert = BConstant.LOADING_YEMIAN;
		}
		
		return alert;
	}
	
	/**
	 * 正在连接提示语句
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getLoadingAlert(Context context, String key) {
		String alert = getPayConfigInfo(context, key);
		if (TextUtils.isEmpty(alert)) {
			alert = BConstant.LOADING_ALERT;
		}
		
		return alert;
	}

	/**
	 * 读取保存的支付配置信息
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPayConfigInfo(Context context, String key) {
		// Every getter above goes through here; the cast expects BUtility.getValue to return a
		// String or null when asked for String.class, otherwise a ClassCastException reaches the
		// caller.
		return (String) BUtility.getValue(context, key, String.class);
	}

	/**
	 * 将json配置逐项保存到配置文件
	 * 
	 * @param context
	 * @param configJson
	 */
	public static void initPayConfig(Context context, String configJson) {
		// Null or empty input leaves the file untouched, and keys already saved but absent from a
		// new JSON are kept, since nothing is cleared.
		if (TextUtils.isEmpty(configJson))
			return;
		// 写数据到sp中
		SharedPreferences sp = context.getSharedPreferences(
				BConstant.PAY_CONFIG_WEB, 0);
		SharedPreferences.Editor editor = sp.edit();

		try {
			if (!TextUtils.isEmpty(configJson)) {
				// A malformed string throws here; the catch below swallows it and the empty editor
				// is still committed, so stored values stay as they were.
				JSONObject jsonObj = new JSONObject(configJson);
				Iterator<String> it = jsonObj.keys();

				String key = null;
				String value = null;

				while (it.hasNext()) {
					key = it.next();
					// getString turns non-string values into their text form, so numbers and
					// booleans are saved as strings. A null is saved empty, so its getter gives the
					// default.
					value = jsonObj.isNull(key) ? "" : jsonObj.getString(key);
					BDebug.d("BConstant", key + "    " + value);
					// Values go into the editor only; none reach the file until the commit below.
					editor.putString(key, value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// commit writes synchronously on the calling thread and runs even after a caught
		// exception, so entries put before a failure are kept.
		editor.commit();
	}

	/**
	 * 制作第一次获取的初始化支付列表
	 * 
	 * @return
	 */
	public static List<PayModel> getInitConfig(Context context) {
		// Seven hard-coded channels with pmode 4, 0, 29, 20, 131, 33 and 36; only the pmode 36
		// entry carries a payUrl, and every entry uses a local image named like its payName.
		String config = "[{pmode:'4', payName:'zhifubao', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'zhifubao', showVaule:''},"
				+ "{pmode:'0', payName:'sms', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'sms', showVaule:''},"
				+ "{pmode:'29', payName:'mo9', payType:'web', payUrl:'', isImgLocal:1, imageUrl:'mo9', showVaule:''},"
				+ "{pmode:'20', payName:'yinlian', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'yinlian', showVaule:''},"
				+ "{pmode:'131', payName:'xinyongka', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'xinyongka', showVaule:''},"
				+ "{pmode:'33', payName:'caifutong', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'caifutong', showVaule:''},"
				+ "{pmode:'36', payName:'chongzhika', payType:'web', payUrl:'http://pal.payvendor.example/payyibao_all.html', isImgLocal:1, imageUrl:'chongzhika', showVaule:''}]";

		// The text uses single quotes and unquoted keys, so whatever parser BUtility.getPayList
		// uses must accept that lenient form.
		return BUtility.getPayList(context, config);
	}
	
	
	
	/**
	 * 是否显示短信充值
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean isShowSms(Context context) {
		try {
			String payMoney = (String) BUtility.getValue(context,
					BConstant.PAY_MONEY, String.class);
			// With no saved payMoney list, SMS is never offered.
			if (TextUtils.isEmpty(payMoney)) {
				return false;
			}
			// Locale.US forces a dot as decimal separator so the key matches saved entries
			// whatever the device locale; e.g. amt "6" formats as "6.0" and "12.5" stays "12.5".
			String amount = String
					.format(Locale.US, "%.1f",
							Float.parseFloat((String) MainActivity.mParameterMap
									.get(BConstant.PAY_AMT)));
			// Example: amt 6 and ptype 1 give "_6.0|1_"; the underscores on both sides stop it
			// matching inside "_16.0|1_" or "_6.0|12_". A missing ptype becomes the text "null".
			String key = "_" + amount + "|"
					+ MainActivity.mParameterMap.get(BConstant.PAY_PTYPE)
					+ "_";
			if (payMoney.contains(key)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	

}
