// Stand-in (stubs/): Umeng analytics; records each call, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng analytics (the served jars lack onError(Context), which Game calls). Each
 * call is recorded, as "name args", where a run can read it; nothing is sent anywhere.
 */
public class MobclickAgent {
	private static final List<String> events = new ArrayList<String>();

	private static synchronized void record(String event) {
		events.add(event);
	}

	public static synchronized List<String> events() {
		return new ArrayList<String>(events);
	}

	public static void onError(Context context) {
		record("onError");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void reportError(Context context, String error) {
		record("reportError " + error);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent " + eventId + " " + label);
	}
}
