/*
 * Connects the web page in a PaymentActivity's WebView to native work: it reads the shared static
 * PaymentActivity.mParameterMap, opens new PaymentActivity windows or the payment proxy, sends
 * HTTP requests, and stores preferences. Most entry points post a Runnable to mHandler, so their
 * effects run later on that handler's thread, not on the caller's thread. Results reach the page
 * by loading "javascript:" URLs that call a function the page named. request builds a map of
 * request fields, and SystemRequestTask runs it in the background. On success it calls the success
 * function with the response body, and otherwise it calls the failure function. The payment proxy
 * is created once and reused.
 */
package com.lanveria.payment.activity.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SysProcessImpl implements ISysProcess {

	/**
	 * Every step that touches the UI is posted here, so dialogs, WebView loads, activity starts
	 * and task creation all run on this handler's thread.
	 */
	private Handler mHandler;
	private PaymentActivity mPaymentActivity;
	/**
	 * Created on the first openSdk run and reused for every later payment request from this
	 * instance.
	 */
	private LanveriaPayProxy mLanveriaPayProxy;

	public SysProcessImpl(PaymentActivity activity, Handler handler) {
		mPaymentActivity = activity;
		mHandler = handler;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void exit() {
		if (mPaymentActivity != null)
			mPaymentActivity.finish();
	}

	@Override
	public String getParameter(String callBack) {
		// When the static map is unset, the method returns the four-character text null, not a
		// Java null.
		String parameters = "null";
		if (PaymentActivity.mParameterMap != null) {
			HashMap<String, String> tempMap = BUtility
					.conversionMap(PaymentActivity.mParameterMap);
			tempMap.put("payConfig", BUtility.getPayConfig(mPaymentActivity));
			tempMap.put("version_name", BConstant.PAY_VERSION);
			tempMap.put("payUrl", BConstant.getPayApiCnHost(mPaymentActivity,
					"payNewHost", PaymentActivity.mParameterMap));
			// Joining with an empty string turns a missing entry into the text null, so the key is
			// never null-valued in the JSON.
			tempMap.put("orientation",
					PaymentActivity.mParameterMap.get("orientation") + "");
			tempMap.put("aloneType",
					PaymentActivity.mParameterMap.get("aloneType") + "");
			tempMap.put("phoneType",
					PaymentActivity.mParameterMap.get("phoneType") + "");
			// The SIM type value is also stored as text, for the same reason as the entries above.
			tempMap.put("simType", BUtility.checkSIMType(mPaymentActivity) + "");

			JSONObject jsonObject = new JSONObject(tempMap);
			parameters = jsonObject.toString();

			BDebug.d("getParameter", "---------  " + parameters);
		}
		return parameters;
	}

	@Override
	public void openSdkWindow(String pmode) {
		BDebug.d("openSdkWindow -- 1", pmode + " -----  ");
		// When there is no network, isNetWork has already shown its dialog, so nothing opens.
		if (isNetWork()) {
			openSdk(pmode,
					BUtility.conversionMap(PaymentActivity.mParameterMap));
		}
	}

	@Override
	public void openParamSdkWindow(String pmode, String jsonParam) {
		BDebug.d("openParamSdkWindow -- 1", jsonParam + " " + pmode);

		if (isNetWork()) {
			HashMap<String, String> parameterMap = BUtility
					.conversionMap(PaymentActivity.mParameterMap);

			// putAll runs after conversion, so a key present in both sources takes the JSON value;
			// for example, jsonParam {"amt":"2"} replaces a shared amt of 1.
			parameterMap.putAll(BUtility.jsonToMap(jsonParam));
			openSdk(pmode, parameterMap);
		}
	}

	private void openSdk(final String pmode,
			final HashMap<String, String> parameterMap) {
		// The proxy is created and called only inside the posted Runnable, so all proxy use stays
		// on the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mLanveriaPayProxy == null){
					mLanveriaPayProxy = new LanveriaPayProxy(mPaymentActivity);
				}
				
				mLanveriaPayProxy.requestCommon(pmode, parameterMap, mPaymentActivity);
			}
		});
	}

	@Override
	public void openNoTitleWebWindow(String name, String address) {
		BDebug.d("openNoTitleWebWindow  -- 1", address);
		if (isNetWork()) {
			// Only the isSimple flag differs: true here, and false in openWebWindow and
			// openCompleteWebWindow, which behave the same as each other.
			startNewActivity(address, true);
		}
	}

	@Override
	public void openWebWindow(String name, String address) {
		BDebug.d("openWebWindow  -- 1", address);

		if (isNetWork()) {
			startNewActivity(address, false);
		}
	}

	@Override
	public void openCompleteWebWindow(String name, String address) {
		BDebug.d("openWebWindow  -- 1", address);

		if (isNetWork()) {
			startNewActivity(address, false);
		}
	}

	private void startNewActivity(final String address,
			final boolean isSimple) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Starts another PaymentActivity with request code 0 and forwards the orientation
				// entry; a missing entry is passed as the text null.
				Intent intent = new Intent(mPaymentActivity,
						PaymentActivity.class);

				intent.putExtra("address", address);
				intent.putExtra("isSimple", isSimple);
				intent.putExtra("orientation",
						PaymentActivity.mParameterMap.get("orientation") + "");
				mPaymentActivity.startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * Returns true when getAlertOfNetWork reports a connection; otherwise it shows a dialog with
	 * the no-network text and returns false so callers skip their action.
	 */
	private boolean isNetWork() {
		boolean result = true;
		// 检测网络
		if (!BUtility.getAlertOfNetWork(mPaymentActivity)) {
			BDialogUtil dialog = new BDialogUtil(mPaymentActivity, true);
			dialog.showDialog("温馨提示", BConstant.getNetAlert(mPaymentActivity, "nonetwork"), null, null, null);
			result = false;
		}
		return result;
	}

	@Override
	public void toast(String msg, int delay) {
		// delay is passed straight through as the Toast duration argument, and any open progress
		// dialog is closed once the toast is queued.
		Toast.makeText(mPaymentActivity, msg, delay).show();

		BProgressDialogUtil.closeDialog(mPaymentActivity);
	}

	@Override
	public void alert(final String title, final String message, final String callback) {
		BDebug.d("alert", title + "  " + message);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BDialogUtil dialog = new BDialogUtil(mPaymentActivity, true);
				// Only the OK button reports back, by calling the page function named in callback
				// with 'ok'; cancel sends nothing to the page.
				dialog.showDialog(title, message, null, null, new BDialogUtil.IDealDialog() {

					@Override
					public void okDeal(View v) {
						mPaymentActivity.getWebView().loadUrl(
								"javascript:" + callback + "('ok')");

					}

					@Override
					public void cancelDeal(View v) {
					}
				});
			}
		});

	}

	@Override
	public void requestGet(String url, String parameters, String successCallback,
			String failCallback, boolean isShowProgress) {
		BDebug.d("requestGet", parameters + "  " + isShowProgress);
		request(url, parameters, successCallback, failCallback, isShowProgress,
				"get");
	}

	@Override
	public void requestPost(String url, String parameters,
			String successCallback, String failCallback, boolean isShowProgress) {
		request(url, parameters, successCallback, failCallback, isShowProgress,
				"post");
	}

	@Override
	public void requestGetOrder(String url, String parameters,
			String successCallback, String failCallback, boolean isShowProgress) {
		// Records a createOrder entry with empty values before sending; the request itself is the
		// same as requestGet.
		PayDataUtility.addPayData("createOrder",
				"", "");
		requestGet(url, parameters, successCallback, failCallback, isShowProgress);
	}

	@Override
	public void requestPostOrder(String url, String parameters,
			String successCallback, String failCallback, boolean isShowProgress) {
		PayDataUtility.addPayData("createOrder",
				"", "");
		requestPost(url, parameters, successCallback, failCallback, isShowProgress);
	}

	@Override
	public void finishOrder(String pmode, String stateCode) {
		// A null pmode is stored as an empty string, while stateCode is passed on as given.
		PayDataUtility.addPayData(
				"finishOrder",
				pmode == null ? "" : pmode, stateCode);
	}

	/*
	 * 发起请求
	 */
	private void request(final String url, final String parameters,
			final String successCallback, final String failCallback,
			final boolean isShowProgress, final String methodType) {
		BDebug.d("request ", parameters + "  " + isShowProgress);

		// The network check also runs on the handler thread; with no network, failCallback is
		// called at once and no task is started.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 检测网络
				if (!BUtility.getAlertOfNetWork(mPaymentActivity)) {
					mPaymentActivity.getWebView().loadUrl("javascript:"	+ failCallback + "('暂无可用网络连接')");
					return;
				}

				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("reqUrl", url);
				requestMap.put("reqMethod", methodType);
				requestMap.put("callbacks", successCallback);
				requestMap.put("callbackf", failCallback);

				// Base fields come from the shared parameter map and from device lookups; the
				// page's own parameters are merged after them.
				HashMap<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("appid", PaymentActivity.mParameterMap.get("appid"));
				parameterMap.put("amt", PaymentActivity.mParameterMap.get("amt"));
				parameterMap.put("sid", PaymentActivity.mParameterMap.get("sid"));
				parameterMap.put("ptype", PaymentActivity.mParameterMap.get("ptype"));
				parameterMap.put("desc", PaymentActivity.mParameterMap.get("desc").toString().trim());
				parameterMap.put("sitemid", PaymentActivity.mParameterMap.get("sitemid"));
				parameterMap.put("mid", PaymentActivity.mParameterMap.get("mid"));
				parameterMap.put("productId", PaymentActivity.mParameterMap.get("productId"));
				parameterMap.put("ip", BUtility.getClientIp(mPaymentActivity));
				parameterMap.put("gps", BUtility.getGpsInfo(mPaymentActivity));
				parameterMap.put("phone", BUtility.getPhoneNo(mPaymentActivity));
				parameterMap.put("imsi", BUtility.getImsi(mPaymentActivity));
				parameterMap.put("operator", BUtility.checkSIMType(mPaymentActivity));

				JSONObject jsonObject;
				try {
					// Page JSON is merged last, so a page key such as amt replaces the shared
					// value, and every value is stored as its toString text. Null or empty
					// parameters skip the merge.
					if (!TextUtils.isEmpty(parameters)) {
						jsonObject = new JSONObject(parameters);
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							parameterMap.put(key, jsonObject.get(key).toString());
						}
					}

					requestMap.put("parameterMap", parameterMap);
					// The task reads everything from requestMap, so the array passed to execute
					// goes unused.
					new SystemRequestTask(isShowProgress, requestMap)
							.execute(new HashMap[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/*
	 *  请求任务
	 */
	class SystemRequestTask extends
			AsyncTask<HashMap<String, Object>, Integer, HashMap<String, Object>> {

		/**
		 * Records whether the constructor opened a progress dialog; onPostExecute closes the
		 * dialog in either case.
		 */
		private boolean isShowProgress;
		private HashMap<String, Object> requestMap;

		public SystemRequestTask(boolean isShowProgress,
				HashMap<String, Object> requestMap) {
			this.isShowProgress = isShowProgress;
			this.requestMap = requestMap;

			// The dialog opens in the constructor, so it appears as soon as the task is built,
			// before execute is called.
			if (isShowProgress) {
				BProgressDialogUtil.showDialog(mPaymentActivity, null,
						BConstant.getLoadingAlert(mPaymentActivity,
								"loadalert"));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(
				HashMap<String, Object>... params) {

			HashMap<String, Object> resultMap = null;
			String url = (String) requestMap.get("reqUrl");

			// Any method other than get, after trimming, is sent as a POST.
			if ("get".equals(((String) requestMap.get("reqMethod")).trim())) {
				resultMap = BHttpRequest.requestNewGet(mPaymentActivity, url,
						(HashMap<String, Object>) (requestMap.get("parameterMap")));
			} else {
				resultMap = BHttpRequest.requestPost(mPaymentActivity, url,
						(HashMap<String, Object>) (requestMap.get("parameterMap")));
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(
				HashMap<String, Object> resultMap) {
			super.onPostExecute(resultMap);
			BProgressDialogUtil.closeDialog(mPaymentActivity);

			if (!isCancelled()) {
				// The result map must hold an Integer under code and a non-null value under result
				// for these casts and calls.
				int resultCode = (Integer) resultMap.get("code");// Integer类型
				String result = resultMap.get("result").toString();

				BDebug.d("onPostExecute ",
						result + "   " + resultCode);

				// Any code other than 200 calls the failure function with a fixed message and
				// drops the body. On 200, the raw body is placed unquoted inside the parentheses,
				// so it reaches the page as a JavaScript expression; for example, a body of
				// {"ok":1} becomes callbacks({"ok":1}).
				if (resultCode != 200) {// 失败
					mPaymentActivity.getWebView().loadUrl(
							"javascript:" + requestMap.get("callbackf") + "('"
									+ "请求失败!" + "')");
				} else {// 成功
					mPaymentActivity.getWebView().loadUrl(
							"javascript:"+ requestMap.get("callbacks").toString()	+ "(" + result + ")");
				}
			}

		}
	}

	@Override
	public void success(LanveriaPayResultCodes payResultCodes, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPaymentActivity.onSuccess(
						LanveriaPayResultCodes.STATUS_SUCCESS, msg);
			}
		});
	}

	@Override
	public void fail(LanveriaPayResultCodes payResultCodes, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPaymentActivity.onFailure(
						LanveriaPayResultCodes.STATUS_FAILURE, msg);
			}
		});
	}

	@Override
	public String getLanguage(String callBack) {
		// Returns the default locale's language code, such as en.
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void savePreference(final String key, final String value) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// An empty key or value is dropped without any notice. The write runs later on the
				// handler thread, so a getPreference call made right away from another thread may
				// not see it yet.
				if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
					return;
				}
				
				// Mode 0 is Context.MODE_PRIVATE, and the file name must match the one read in
				// getPreference.
				SharedPreferences sharePreferences = mPaymentActivity.getSharedPreferences("pay_SharedPreferences", 0);
				if(sharePreferences != null){
					SharedPreferences.Editor editor = sharePreferences.edit();
				  	editor.putString(key, value);
				  	editor.commit();
				}
			}
		});
		
	}

	@Override
	public String getPreference(String key) {
		String preference = "";
		// A null or empty key returns an empty string, the same value returned for a missing
		// entry.
		if(TextUtils.isEmpty(key)){
			return preference;
		}
		
		SharedPreferences sharePreferences = mPaymentActivity.getSharedPreferences("pay_SharedPreferences", 0);
		if(sharePreferences != null){
			preference = sharePreferences.getString(key, "");
		}
		
		return preference;
	}
	
	@Override
	public boolean isWifi() {
		return BUtility.isWifi(mPaymentActivity);
	}

	@Override
	public boolean isTelecomPhoneSIM() {
		boolean isTelecomPhoneSIM = false;
		// The getImsi result is tested by its leading characters; a null result yields false.
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isTelecomPhoneSIM -- 1", operator + " -----  ");

		if (operator != null) {
			if (operator.startsWith("46003")) { // 中国电信
				isTelecomPhoneSIM = true;
			}
		}

		return isTelecomPhoneSIM;
	}

	@Override
	public boolean isUnicomPhoneSIM() {
		boolean isUnicomPhoneSIM = false;
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isUnicomPhoneSIM -- 1", operator + " -----  ");

		if (operator != null) {
			if (operator.startsWith("46001")) { // 中国联通
				isUnicomPhoneSIM = true;
			}
		}

		return isUnicomPhoneSIM;
	}

	@Override
	public boolean isMobilePhoneSIM() {
		boolean isMobilePhoneSIM = false;
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isMobilePhoneSIM -- 1", operator + " -----  ");

		if (operator != null) {
			// Two prefixes count here, unlike the single prefix in each of the two checks above.
			if (operator.startsWith("46000") || operator.startsWith("46002")) { // 中国移动
				isMobilePhoneSIM = true;
			}
		}

		return isMobilePhoneSIM;
	}

	@Override
	public boolean isSimExsits() {
		// Any exception from isSimExists is logged and reported as false.
		boolean isSimExists = false;
		try {
			isSimExists = BUtility.isSimExists(mPaymentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSimExists;
	}

	@Override
	public void hideTitleBar() {
		BDebug.d("hideTitleBar", " hideTitleBar");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs on the handler thread, like the other UI changes in this class.
				mPaymentActivity.hideTitleBar();
			}
		});
	}

	@Override
	public void initPayConfig(final String jsonConfig) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Applied on the handler thread, so the config takes effect only after this method
				// has returned.
				BConstant.initPayConfig(mPaymentActivity, jsonConfig);
			}
		});
	}
}
