/*
 * Builds GET and POST requests from a parameter map, URL-encoding keys and values as UTF-8. The
 * returned map starts with code -1 and result "", and those defaults remain if any exception
 * occurs. For a status of 400 or above the error stream is read, so the body still reaches the
 * caller.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求：结果 "code" 为 HTTP 状态码（连接失败时为 -1），"result" 为返回内容（没有时为 ""）
 */
public class BHttpRequest {

	public static HashMap<String, Object> requestNewGet(Context context, String url,
			HashMap<String, ?> paramMap) {
		String query = encodeParams(paramMap);
		if (query.length() > 0) {
			// Joins with "&" when the URL already has a query. For example, "h/p?a=1" plus "b=2"
			// gives "h/p?a=1&b=2".
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, "GET", null);
	}

	public static HashMap<String, Object> requestPost(Context context, String url,
			HashMap<String, ?> paramMap) {
		// encodeParams never returns null, so a POST always sends a form body, even an empty one.
		return request(url, "POST", encodeParams(paramMap));
	}

	/**
	 * 移动订单查询
	 */
	public static HashMap<String, Object> requestYiDongGet(Context context, String url,
			HashMap<String, ?> paramMap) {
		return requestNewGet(context, url, paramMap);
	}

	private static String encodeParams(HashMap<String, ?> paramMap) {
		StringBuilder sb = new StringBuilder();
		if (paramMap == null) {
			return "";
		}
		try {
			for (Map.Entry<String, ?> entry : paramMap.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				Object value = entry.getValue();
				// A null value is sent as empty, so {k=null} gives "k=". Pair order follows
				// HashMap iteration and is not fixed.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			// An encoding failure stops the loop, and the pairs appended before it are still
			// returned.
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static HashMap<String, Object> request(String url, String method, String body) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// Both defaults are stored first, so the map has both keys even when openConnection
		// throws.
		resultMap.put("code", -1);
		resultMap.put("result", "");
		HttpURLConnection conn = null;
		try {
			BDebug.d("BHttpRequest", method + " " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(BConstant.TIME_OUT);
			conn.setReadTimeout(BConstant.TIME_OUT);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// The status is stored before the body is read, so a read failure still reports the
			// real code, with result "".
			resultMap.put("code", code);
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream can be null, for example when there is no body; result then stays "".
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
				resultMap.put("result", bos.toString("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultMap;
	}
}
