/*
 * Fetches the payment channel configuration from the server in the background and saves selected
 * fields for later lookups. preLoadConfigInfo cancels a still-running earlier fetch, adds version,
 * operator and the last saved "updated" value to the caller's map, builds the request URL and
 * starts an AsyncTask. Its onPostExecute runs on the main thread, parses the reply and saves
 * updated, payList, three URLs and payMoney. The static url and task fields are shared across
 * calls; doInBackground reads url from the static field, so a newer call replaces it.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class BPayConfigUtil {

	private static String url;
	private static AsyncTask task;
	
	/**
	 * 预加载支付渠道配置并保存
	 * 
	 * @param context
	 * @param parameterMap
	 */
	@SuppressWarnings("unchecked")
	public static void preLoadConfigInfo(final Context context,
			final HashMap parameterMap) {
		// Only a RUNNING task is cancelled; a cancelled task gets onCancelled instead of
		// onPostExecute, so its reply is never saved.
		if (task != null
				&& AsyncTask.Status.RUNNING == BPayConfigUtil.task.getStatus()) {
			BPayConfigUtil.task.cancel(true);
		}
		
		// With a null map nothing is fetched, though an earlier running task has already been
		// cancelled.
		if (parameterMap != null) {
			// 获取version值
			parameterMap.put("version", BConstant.PAY_VERSION);
			// 判断sim卡类型
			parameterMap.put("operator", BUtility.checkSIMType(context));

			parameterMap.put(BConstant.MAIN_UPDATE, BUtility.getValue(context,
					BConstant.MAIN_UPDATE, Integer.class));
			// The default host ends in a slash, so the result is the host followed directly by
			// appv2/channels.
			url = BConstant.getPayApiCnHost(context, BConstant.NEW_PAYMENT_HOST_KEY,
					parameterMap) + "appv2/channels";
			BDebug.d("preLoadConfigInfo", url + "");

			final HashMap map = BUtility.conversionMap(parameterMap);
			task = new AsyncTask<Object, String, HashMap>() {

				@Override
				protected HashMap doInBackground(Object... params) {
					return BHttpRequest.requestNewGet(context, url, map);
				}

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if (!isCancelled() && result != null) {
						int code = (Integer) result.get("code");
						if (code == 200) {
							try {
								JSONObject json = new JSONObject(
										result.get("result").toString());
								// Two checks: the outer code is the status stored by BHttpRequest,
								// the inner one is the server's status inside the body; both must
								// be 200 before anything is saved.
								if (json.getInt("code") == 200) {
									JSONObject jsonObject = json
											.getJSONObject("result");
									((Integer) BUtility.getValue(context,
											BConstant.MAIN_UPDATE,
											Integer.class)).intValue();
									BUtility.saveValue(context,
											BConstant.MAIN_UPDATE,
											jsonObject.getInt("updated"),
											Integer.class);

									// payList 长度不足时视为空，不保存
									if (jsonObject.getString("payList").length() > 8) {
										BUtility.saveValue(context,
												BConstant.PAY_LIST,
												jsonObject.getString("payList"),
												String.class);
									}

									// getString throws if a field is missing; the catch then skips
									// this and every later save, while values saved above stay, so
									// the order of these saves decides what survives a partial
									// reply.
									BUtility.saveValue(context,
											BConstant.FIRST_SEND_URL_KEY,
											jsonObject
													.getString("flash_url"),
											String.class);

									BUtility.saveValue(context,
											BConstant.OLD_PAYMENT_HOST_KEY,
											jsonObject
													.getString("alipay_url"),
											String.class);

									BUtility.saveValue(context,
											BConstant.LIANTONGWO_URL_KEY,
											jsonObject
													.getString("union_url"),
											String.class);

									BUtility.saveValue(context,
											BConstant.PAY_MONEY,
											jsonObject
													.getString("payMoney"),
											String.class);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// 释放静态资源
						url = null;
					}
					// the finished task lets its context go
					task = null;
				}

			};
			// The argument is ignored by doInBackground.
			task.execute(new Object());
		}
	}
}
