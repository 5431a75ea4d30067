/*
 * Turns numeric message ids, plus the back and menu key codes, into Java actions and sends results
 * to Lua through Game.callLua or the shared dictionary table. There is one lazily created
 * instance. handle runs on the caller's thread, but version update and image download run on new
 * threads and report to Lua from those threads. An empty string sent to Lua stands for a failure
 * or a logout. Switch values and the guest id are kept in SharedPreferences, so they survive
 * restarts.
 */
package com.lanveria.entity.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.entity.common.SDTools;
import com.lanveria.made.AppActivity;
import com.lanveria.made.FileUtil;
import com.lanveria.tractor.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

import standin.Engine;
import standin.SignIn;

/**
 * Lua 调用的处理中心：按消息 id 处理，结果经字典表交回 Lua
 */
public class HandMachine {
	private static HandMachine sHandMachine;

	/**
	 * The instance is created on the first call, and every later call returns that same instance.
	 */
	public static HandMachine getHandMachine() {
		if (sHandMachine == null) {
			sHandMachine = new HandMachine();
		}
		return sHandMachine;
	}

	/** Lua 为调用 key 留下的参数：字典表 key 中的 "data" */
	public String getParm(String key) {
		return AppActivity.dict_get_string(key, "data");
	}

	/** 把 value 交给 Lua：写入字典表 key 的 "data"，再调用 Lua 的 key + "Callback" */
	public void luaCallEvent(String key, String value) {
		// The order matters because the Lua callback reads "data" from the table. For example,
		// luaCallEvent("KeyDown", "back") first sets KeyDown.data to "back" and then calls
		// KeyDownCallback.
		AppActivity.dict_set_string(key, "data", value);
		AppActivity.call_lua(key + "Callback");
	}

	public void handle(int what, Object data) {
		switch (what) {
		case 111:
			login(SignIn.FACEBOOK, "FBLogin");
			break;
		case 112:
			logout(SignIn.FACEBOOK, "FBLogout");
			break;
		case 120:
			login(SignIn.SINA_WEIBO, "SinaLogin");
			break;
		case 121:
			logout(SignIn.SINA_WEIBO, "SinaLogout");
			break;
		case 130:
			login(SignIn.RENREN, "RenRenLogin");
			break;
		case 131:
			logout(SignIn.RENREN, "RenRenLogout");
			break;
		case 160:
			Game.callLua("GuestZhLogin", guestId());
			break;
		case 170:
			Game.callLua("GuestZwLogin", guestId());
			break;
		case 412:
			AppActivity.terminateProcess();
			break;
		case 510:
			try {
				// Builds text such as {"versionName":...,"versionCode":...}. If put throws, the
				// error is only logged and Lua gets no Version_sync call.
				Game.callLua("Version_sync", new JSONObject().put("versionName", Game.versionName)
						.put("versionCode", Game.versionCode).toString());
			} catch (Exception e) {
				Log.e("HandMachine", e.toString());
			}
			break;
		case 511:
			// data must be the URL as a String. Any other type throws ClassCastException here, on
			// the caller's thread.
			updateVersion((String) data);
			break;
		case 610:
			// keepSwitch reads the Lua parameter from the "setBgMusic" table and saves it, and its
			// boolean drives the engine setting.
			Engine.setBackgroundMusic(keepSwitch("setBgMusic"));
			break;
		case 611:
			Engine.setEffects(keepSwitch("setBgSound"));
			break;
		case 811:
			downLoadImage((String) data);
			break;
		// Key codes share this switch with the message ids. KEYCODE_BACK (4) and KEYCODE_MENU (82)
		// are below the smallest id, 111, so the cases do not collide.
		case KeyEvent.KEYCODE_BACK:
			luaCallEvent("KeyDown", "back");
			break;
		case KeyEvent.KEYCODE_MENU:
			luaCallEvent("KeyDown", "menu");
			break;
		default:
			break;
		}
	}

	private void login(SignIn service, final String key) {
		service.login(AppActivity.mActivity, new SignIn.Listener() {
			public void onComplete(String user) {
				// key names the Lua function to call. An empty user string tells Lua the login did
				// not succeed.
				Game.callLua(key, user);
			}

			public void onFail(String reason) {
				Game.callLua(key, "");
			}
		});
	}

	private void logout(SignIn service, String key) {
		service.logout(AppActivity.mActivity);
		// Lua gets "" right after the logout request, without waiting for any outcome from the
		// service.
		Game.callLua(key, "");
	}

	/** 游客身份：第一次生成后保存 */
	private String guestId() {
		SharedPreferences pref = AppActivity.mActivity.getSharedPreferences("guest", Context.MODE_PRIVATE);
		String id = pref.getString("id", null);
		// Only the first call creates a UUID. commit writes it synchronously, so later calls,
		// including ones after a restart, return the same id. GuestZhLogin and GuestZwLogin share
		// this single id.
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("id", id).commit();
		}
		return id;
	}

	/** Lua 设置的开关（"1" 或 "true" 为开），保存后返回 */
	private boolean keepSwitch(String key) {
		String value = getParm(key);
		// For example, "1", "true" and "TRUE" mean on, while "0", "yes", "" and null mean off. The
		// result is saved under the same key in the "setting" preferences.
		boolean on = "1".equals(value) || "true".equalsIgnoreCase(value);
		AppActivity.mActivity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(key, on).commit();
		return on;
	}

	private void updateVersion(final String url) {
		new Thread() {
			@Override
			public void run() {
				final File apk = download(url, FileUtil.getSubPath("update"));
				// A failed download only reports "" to Lua. On success Lua gets no call; the
				// installer view is opened instead.
				if (apk == null) {
					Game.callLua("updateVersion", "");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppActivity.mActivity.startActivity(intent);
			}
		}.start();
	}

	private void downLoadImage(final String url) {
		new Thread() {
			@Override
			public void run() {
				File image = download(url, FileUtil.getmStrImagesPath());
				// Lua gets the absolute path on success and "" on failure, so the Lua side must
				// treat "" as a failure.
				Game.callLua("DownLoadImage", image == null ? "" : image.getAbsolutePath());
			}
		}.start();
	}

	/** 下载到目录 dir，文件名取地址的最后一段；失败时为 null */
	private static File download(String url, String dir) {
		HttpURLConnection conn = null;
		try {
			File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns null before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			SDTools.copy(conn.getInputStream(), new FileOutputStream(file));
			return file;
		} catch (Exception e) {
			Log.e("HandMachine", e.toString());
			return null;
		} finally {
			// The connection is released on every path, including the early return for a non-200
			// status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
