/*
 * Base Activity that shows the main layout with a full-screen start view over it. It passes
 * main-thread messages and key presses to hooks that subclasses override, and wraps the Engine
 * calls behind the dictionary table that Lua and Java share. onCreate publishes the instance in
 * mActivity and creates sHandler, so other classes can use either one only after an Activity has
 * been created. Subclasses plug in through onBeforeInitGL, onHandleMessage and onHandleKeyDown.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanveria.tractor.R;

import standin.Engine;

/**
 * 引擎的基础 Activity：显示引擎视图和启动画面，转发消息与按键，并提供 Lua 与 Java 共享的字典表。
 * 字典表和 call_lua 属于原生引擎，这里交给引擎的替身（stubs/standin/Engine）。
 */
public class AppActivity extends Activity {
	/**
	 * Set in onCreate. A newer instance replaces the reference.
	 */
	public static AppActivity mActivity;
	private static Handler sHandler;
	private View mStartScreen;

	public static Handler getHandler() {
		return sHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread,
		// where views may be changed.
		sHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 3: 关闭启动画面
				if (msg.what == 3) {
					// After the start view is removed, message 3 still goes on to onHandleMessage.
					closeStartScreen();
				}
				onHandleMessage(msg);
			}
		};
		// Runs before setContentView, so a subclass can prepare its state before the layout is
		// inflated.
		onBeforeInitGL(savedInstanceState);
		setContentView(R.layout.main);
		// Inflated with no parent and then added over the main layout, so it covers the layout
		// until message 3 removes it.
		mStartScreen = getLayoutInflater().inflate(R.layout.start_screen, null);
		addContentView(mStartScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void closeStartScreen() {
		// The parent check makes repeated close messages harmless, because a removed view has no
		// parent.
		if (mStartScreen != null && mStartScreen.getParent() != null) {
			((ViewGroup) mStartScreen.getParent()).removeView(mStartScreen);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If a subclass returns true, the key is consumed. Otherwise the default handling runs,
		// for example back finishing the Activity.
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 在引擎线程上执行 */
	public void queueInvoke(Runnable runnable) {
		// AppHttpPost uses this to make its dictionary writes and call_lua from the engine thread
		// rather than from its worker thread.
		Engine.queueEvent(runnable);
	}

	public static void terminateProcess() {
		// Ends this process immediately, without further lifecycle callbacks.
		Process.killProcess(Process.myPid());
	}

	protected void showDialog(String pTitle, String pMessage) {
		new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage).create().show();
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	protected void onHandleMessage(Message msg) {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public static String dict_get_string(String table, String key) {
		return Engine.getString(table, key);
	}

	public static int dict_get_int(String table, String key, int defaultValue) {
		return Engine.getInt(table, key, defaultValue);
	}

	public static double dict_get_double(String table, String key, double defaultValue) {
		return Engine.getDouble(table, key, defaultValue);
	}

	public static void dict_set_string(String table, String key, String value) {
		Engine.set(table, key, value);
	}

	public static void dict_set_int(String table, String key, int value) {
		Engine.set(table, key, value);
	}

	public static void dict_set_double(String table, String key, double value) {
		Engine.set(table, key, value);
	}

	public static void call_lua(String function) {
		Engine.callLua(function);
	}
}
