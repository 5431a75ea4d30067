/*
 * Passes to Log.d and Log.w only while BConstant.IS_PRINT_LOG is on. msg + "" turns a null message
 * into the text "null".
 */
package com.lanveria.payment.util;

import android.util.Log;

/**
 * 日志输出，仅在 BConstant.IS_PRINT_LOG 打开时打印
 */
public class BDebug {

	public static void d(String tag, String msg) {
		if (BConstant.IS_PRINT_LOG) {
			Log.d(tag, msg + "");
		}
	}

	public static void w(String tag, String msg) {
		if (BConstant.IS_PRINT_LOG) {
			Log.w(tag, msg + "");
		}
	}
}
