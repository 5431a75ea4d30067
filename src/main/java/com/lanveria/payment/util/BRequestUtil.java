/*
 * Runs HTTP GET requests off the UI thread. The first exec makes one request in an AsyncTask,
 * optionally wrapped in the progress dialog, and passes the response text to the callback. The
 * second exec polls an order query on a plain thread with no callback, stopping when the reply's
 * ret is 1.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanveria.payment.interfaces.IResult;

import java.util.HashMap;

/**
 * 封装系统为GET方式
 * 
 *
 */
public class BRequestUtil {

	/**
	 * A null parameter map skips the request entirely, and the callback is never called.
	 */
	public static void exec(final Context context, final String url, final HashMap parameterMap,final IResult callback,final boolean isShowProgress) {
		if (parameterMap != null) {
			BDebug.d("BRequestUtil", url+"");

			// The map is converted on the caller's thread, before the task starts.
			final HashMap requestMap = BUtility.conversionMap(parameterMap);

			AsyncTask<Object, String, HashMap> task = new AsyncTask<Object, String, HashMap>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(isShowProgress){
						BProgressDialogUtil.showDialog(context, null,BConstant.getLoadingAlert(context,"loadalert"));
					}
				}
				@Override
				protected HashMap doInBackground(Object... params) {
					return BHttpRequest.requestNewGet(context,url, requestMap);
				}

				@Override
				protected void onPostExecute(HashMap result) {
					super.onPostExecute(result);
					if(isShowProgress){
						BProgressDialogUtil.closeDialog(context);
					}
					if(!isCancelled()) {
						// Only code 200 with a non-null result string reaches the callback; any
						// other outcome ends without a call.
						if (result != null && (Integer) result.get("code") == 200) {
							try {
								String reStr = (String) result.get("result");
								BDebug.d("BRequestUtil", reStr);
								if (reStr != null && callback != null){
									callback.onResult(reStr);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			task.execute(new Object());
		}
	}

	
	//移动订单查询方法
	public static void exec(final Context context, final String url,final HashMap parameterMap) {

		// Each polling call keeps its own flag and count.
		new Thread(){
			private int count = 0;

			private boolean flag = true;

			@Override
			public void run() {
				// Makes at most three requests: count reaches 1, 2 and 3 for the requests, and at
				// 4 the loop breaks. An empty ret counts as 0, and a parse failure is caught so
				// polling goes on.
				while(flag){
					count = count + 1;
					if(count > 3){
						flag = false;
						count = 0;
						break;
					}
					HashMap resultMap = BHttpRequest.requestYiDongGet(context, url, parameterMap);
					if(resultMap != null && ((Integer)resultMap.get("code"))==200){
						try {
							String reStr = (String)resultMap.get("result");
							BDebug.d("BRequestUtil", reStr);
							String ret = BUtility.jsonToMap(reStr).get("ret");
							if(TextUtils.isEmpty(ret)){
								ret = "0";
							}
							if(Integer.parseInt(ret) == 1 ){
								flag = false;
								count = 0;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
