/*
 * Reads "url" and "data" from the "HttpPost" table on the calling thread, then sends a form POST
 * on a new thread. The result is queued back to the engine thread, where "code" and "result" are
 * written into the same table before HttpPostCallback is called. If the request could not be made,
 * Lua sees code -1 and result "".
 */
package com.lanveria.made;

import com.lanveria.entity.common.SDTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lua 的 HTTP POST：参数取自字典表 "HttpPost"（url, data），在后台线程发送，
 * 结果（code, result）在引擎线程交回 Lua 的 HttpPostCallback
 */
public class AppHttpPost {
	private static final String TABLE = "HttpPost";
	private static final int TIME_OUT = 30 * 1000;

	public void Execute() {
		// Both values are read before the thread starts. Lua can therefore fill the table for
		// another call as soon as Execute returns, but each callback overwrites the result in the
		// table.
		final String url = AppActivity.dict_get_string(TABLE, "url");
		final String data = AppActivity.dict_get_string(TABLE, "data");
		new Thread() {
			@Override
			public void run() {
				int code = -1;
				String result = "";
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIME_OUT);
					conn.setReadTimeout(TIME_OUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					// A null data value is sent as an empty body.
					os.write((data == null ? "" : data).getBytes("UTF-8"));
					os.close();
					code = conn.getResponseCode();
					// For a status of 400 or above the error body is read instead, so for example
					// a 404 page still reaches Lua with code 404.
					InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (is != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						SDTools.copy(is, bos);
						result = bos.toString("UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int answerCode = code;
				final String answer = result;
				// The table writes and the callback happen inside queueInvoke on the engine
				// thread, not on this worker thread.
				AppActivity.mActivity.queueInvoke(new Runnable() {
					@Override
					public void run() {
						AppActivity.dict_set_int(TABLE, "code", answerCode);
						AppActivity.dict_set_string(TABLE, "result", answer);
						AppActivity.call_lua("HttpPostCallback");
					}
				});
			}
		}.start();
	}
}
