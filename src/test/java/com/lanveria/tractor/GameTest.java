/*
 * Runs Game under Robolectric and drives its Lua bridge. A test sets parameters with
 * AppActivity.dict_set_* or param, calls a LuaEvent method, and reads what reached the engine
 * through Engine.calls and Engine.get. Callbacks can arrive later, so lua and last poll the
 * recorded calls, and work posted to the main thread is flushed by idling the main looper. Before
 * each test, the engine record, the killed-process record and UnionPay's kept instance are reset,
 * external storage is mounted and a fresh Game is built.
 */
package com.lanveria.tractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanveria.made.AppActivity;
import com.lanveria.made.FileUtil;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.MemoryProfiling;
import com.lanveria.pay.unionPay.UnionPay;
import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends HostTestSupport {
	/**
	 * Built fresh by startGame for every test.
	 */
	private Game game;

	@Before
	public void startGame() {
		// Emptying the recorded calls means last sees only this test's callbacks.
		Engine.clear();
		// Several tests end by checking wasKilled, so earlier kills must be forgotten.
		ShadowProcess.clearKilledProcesses();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the game's UnionPay keeps the first Game it is given: a new run starts without one
		ReflectionHelpers.setStaticField(UnionPay.class, "instance", null);
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	/** Waits for Lua's function to be called and gives the "data" it was handed. */
	private static String lua(final String function) throws Exception {
		// The engine key drops the Callback suffix. For example, GuestZhLoginCallback reads the
		// data stored under GuestZhLogin.
		waitFor(() -> last(function) != null);
		return (String) Engine.get(function.replace("Callback", ""), "data");
	}

	private static String last(String function) {
		List<String> calls = Engine.calls();
		// Scanning from the newest call backwards returns the latest match. The trailing space
		// stops a longer name that merely begins with function from matching.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).startsWith(function + " ")) {
				return calls.get(i);
			}
		}
		return null;
	}

	private static void param(String call, String value) {
		// Stores value under the call's data key, where the LuaEvent method reads its argument.
		AppActivity.dict_set_string(call, "data", value);
	}

	@Test
	public void startShowsTheEngineViewUnderTheStartScreen() throws Exception {
		assertEquals(game, AppActivity.mActivity);
		assertNotNull(game.findViewById(R.id.gl_surfaceview));
		assertTrue(game.findViewById(R.id.startImg).isShown());
		assertEquals("1.0", Game.versionName);
		// After start, head_default.png exists with content in the images path.
		assertTrue(new File(FileUtil.getmStrImagesPath(), "head_default.png").length() > 0);
		// An onError entry is recorded by analytics during start.
		assertTrue(MobclickAgent.events().contains("onError"));
		assertNull(ShadowDialog.getLatestDialog());

		LuaEvent.CloseStartScreen();
		// CloseStartScreen's work runs on the main looper, so the looper is idled first. The start
		// image is then removed from the tree, not merely hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.findViewById(R.id.startImg));
	}

	@Test
	public void withoutAnSdCardTheDialogEndsTheGame() {
		// With storage removed, start shows a dialog, and its positive button kills the process.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(Game.class).setup();
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void dictSaveAndLoadKeepEachKind() {
		// Each row holds a type, a stored value and the expected read-back: type 1 with an int, 2
		// with a double, 3 with a string.
		Object[][] cases = { { 1, 42, 42 }, { 2, 1.5, 1.5 }, { 3, "牌局", "牌局" } };
		for (Object[] c : cases) {
			AppActivity.dict_set_string("dict", "name", "prefs");
			// A separate key per row, k1 to k3, keeps the rounds from reading each other's values.
			AppActivity.dict_set_string("dict", "key", "k" + c[0]);
			AppActivity.dict_set_int("dict", "type", (Integer) c[0]);
			Engine.set("dict", "value", c[1]);
			LuaEvent.dict_save();
			// Clearing value proves that dict_load writes the saved value back.
			Engine.set("dict", "value", null);
			LuaEvent.dict_load();
			assertEquals(c[2], Engine.get("dict", "value"));
		}
		// an int key never saved gives the default
		AppActivity.dict_set_string("dict", "key", "absent");
		AppActivity.dict_set_int("dict", "type", 1);
		// For the unsaved key absent with type 1, the default of 7 is returned.
		AppActivity.dict_set_int("dict", "default", 7);
		LuaEvent.dict_load();
		assertEquals(7, Engine.get("dict", "value"));
	}

	@Test
	public void aFiredTimeoutTellsLuaClosesThePageAndEnds() throws Exception {
		AppActivity.dict_set_int("OSTimeout", "id", 1500);
		AppActivity.dict_set_int("OSTimeout", "ms", 1000);
		// Clearing right after setting cancels timeout 1500. Idling two seconds therefore fires
		// nothing, which the later call count of 1 confirms.
		LuaEvent.SetOSTimeout();
		LuaEvent.ClearOSTimeout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		AppActivity.dict_set_int("OSTimeout", "id", 1200);
		AppActivity.dict_set_int("OSTimeout", "ms", 50);
		// Timeout 1200 is set to fire after 50 ms.
		LuaEvent.SetOSTimeout();
		param("StartHuoDongActivity", host.url() + "act.html");
		LuaEvent.StartHuoDongActivity();
		// A page is opened so the test can see that the fired timeout finishes it.
		ActionActivity page = startNext(game, ActionActivity.class).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The kill is polled for rather than assumed right after the idle.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		// Only one call reached the engine, carrying id 1200; the cancelled 1500 never fired.
		assertEquals(1, Engine.calls().size());
		assertEquals(1200, Engine.get("OSTimeout", "id"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void huoDongPageShowsTheUrlWithProgressAndHistory() throws Exception {
		param("StartHuoDongActivity", host.url() + "act.html");
		LuaEvent.StartHuoDongActivity();
		ActivityController<ActionActivity> controller = startNext(game, ActionActivity.class);
		ActionActivity page = controller.get();
		// ActionActivity.instance holds the live page and is null again after destroy, as the end
		// of the test checks.
		assertEquals(page, ActionActivity.instance);
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(host.url() + "act.html", shadowOf(web).getLastLoadedUrl());
		ProgressBar progress = (ProgressBar) page.findViewById(R.id.progressBar);
		// Progress below 100 is shown on the bar, and 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// Two history entries give preBtn somewhere to go back to.
		shadowOf(web).pushEntryToHistory(host.url() + "act.html");
		shadowOf(web).pushEntryToHistory(host.url() + "two.html");
		// preBtn steps back in the web history, while backBtn below closes the page.
		page.findViewById(R.id.preBtn).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		page.findViewById(R.id.backBtn).performClick();
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
		assertNull(ActionActivity.instance);
	}

	@Test
	public void httpPostAnswersLuaOnTheEngineThread() throws Exception {
		// The data is form encoded, so the host sees act=login as a parameter.
		AppActivity.dict_set_string("HttpPost", "url", host.url() + "behavior/pay");
		AppActivity.dict_set_string("HttpPost", "data", "uid=5&act=login");
		LuaEvent.HttpPost();
		waitFor(() -> last("HttpPostCallback") != null);
		// code and result are already set on the HttpPost dict when HttpPostCallback is recorded,
		// so waiting for the callback is enough.
		assertEquals(200, Engine.get("HttpPost", "code"));
		assertEquals(200, new JSONObject((String) Engine.get("HttpPost", "result")).getInt("code"));
		assertEquals("login", host.requests("behavior/pay").get(0).get("act"));
	}

	@Test
	public void guestIdentityIsMadeOnceAndSignInsAnswerLua() throws Exception {
		LuaEvent.GuestZhLogin();
		String id = lua("GuestZhLoginCallback");
		assertEquals(36, id.length());
		LuaEvent.GuestZwLogin();
		// GuestZwLogin returns the same id as GuestZhLogin, so the identity is made once and
		// reused.
		assertEquals(id, lua("GuestZwLoginCallback"));

		LuaEvent.FBLogin();
		LuaEvent.SinaLogin();
		LuaEvent.RenRenLogin();
		LuaEvent.FBLogout();
		LuaEvent.SinaLogout();
		LuaEvent.RenRenLogout();
		for (String call : new String[] { "FBLogin", "SinaLogin", "RenRenLogin", "FBLogout", "SinaLogout",
				"RenRenLogout" }) {
			// The sign-in and sign-out calls run through the main looper. Each call's callback
			// carries empty data.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", lua(call + "Callback"));
		}
	}

	@Test
	public void versionAudioAndExit() throws Exception {
		LuaEvent.Version_sync();
		// The version answer is JSON with the package's versionName and versionCode.
		JSONObject version = new JSONObject(lua("Version_syncCallback"));
		assertEquals("1.0", version.getString("versionName"));
		assertEquals(1, version.getInt("versionCode"));

		param("setBgMusic", "0");
		LuaEvent.setBgMusic();
		param("setBgSound", "1");
		LuaEvent.setBgSound();
		// 0 turned background music off, and 1 turned effects on.
		assertFalse(Engine.isBackgroundMusicOn());
		assertTrue(Engine.isEffectsOn());

		// A path the host cannot serve answers Lua with empty data.
		param("updateVersion", host.url() + "img/none.apk");
		LuaEvent.updateVersion();
		assertEquals("", lua("updateVersionCallback"));
		// The download need not be an apk: this png is saved and handed to the package installer
		// through the file's URI.
		param("updateVersion", host.url() + "img/sms.png");
		LuaEvent.updateVersion();
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// Exit's work runs on the main looper and ends by killing the process.
		LuaEvent.Exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void imagesAreUploadedFromTheGalleryAndDownloaded() throws Exception {
		param("UpLoadImage", host.url() + "behavior/pay");
		LuaEvent.UpLoadImage();
		shadowOf(Looper.getMainLooper()).idle();
		// UpLoadImage asks the picker for a result, and the test answers with an 8 by 8 bitmap in
		// the data extra.
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, picked);
		JSONObject uploaded = new JSONObject(lua("UpLoadImageCallback"));
		// The bitmap is written to a file and uploaded once to the URL, and the file's path goes
		// back to Lua as JSON.
		assertTrue(new File(uploaded.getString("path")).length() > 0);
		assertEquals(1, host.requests("behavior/pay").size());

		param("DownLoadImage", host.url() + "img/zhifubao.png");
		LuaEvent.DownLoadImage();
		String path = lua("DownLoadImageCallback");
		// Downloads are saved in the images path under the URL's last segment.
		assertEquals(FileUtil.getmStrImagesPath() + "zhifubao.png", path);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void unionPayOpensTheChannelScreenAndPayResultReachesLua() throws Exception {
		// The order JSON carries payCnHost, so the pay screen syncs with the host.
		String order = new JSONObject().put("price", "6").put("paysid", "7").put("type", "1").put("appid", "1001")
				.put("sitemid", "42").put("mid", "9").put("flow", "3").put("desc", "60金币")
				.put("payCnHost", host.url()).toString();
		// The failure round runs first, then the success round. Only a paid launch gives
		// PayResultCallback the order JSON; a failure gives empty data.
		for (boolean paid : new boolean[] { false, true }) {
			param("UnionPay", order);
			LuaEvent.UnionPay();
			shadowOf(Looper.getMainLooper()).idle();
			ActivityController<MainActivity> screen = startNext(game, MainActivity.class);
			if (paid) {
				screen.get().onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
			} else {
				screen.get().onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
			}
			// The result reaches Lua once the pay screen is destroyed.
			screen.pause().stop().destroy();
			assertEquals(paid ? order : "", lua("PayResultCallback"));
			// Clearing between rounds makes lua wait for this round's callback, not the previous
			// one.
			Engine.clear();
		}
		// The channel sync started by the pay screen is awaited so that it finishes within this
		// test.
		waitFor(() -> !host.requests("appv2/channels").isEmpty());
	}

	@Test
	public void analyticsWebPageVibrateAndKeys() throws Exception {
		param("ReportLuaError", "main.lua:12 nil");
		LuaEvent.ReportLuaError();
		param("OnEventStat", "win,round3");
		// Comma-separated data becomes an event id and a label, as in win round3. A single value,
		// as in lose, has no label.
		LuaEvent.OnEventStat();
		param("OnEventStat", "lose");
		LuaEvent.OnEventStat();
		// The reports are flushed on the main looper before the recorded events are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = MobclickAgent.events();
		assertTrue(events.containsAll(List.of("reportError main.lua:12 nil", "onEvent win round3", "onEvent lose")));

		param("ToWebPage", "http://example.com/news");
		// The URL is opened through an ACTION_VIEW intent.
		LuaEvent.ToWebPage();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());

		LuaEvent.Vibrate();
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) game.getSystemService(android.content.Context.VIBRATOR_SERVICE));
		// A repeat of -1 makes the pattern play once.
		assertEquals(-1, vibrator.getRepeat());
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, vibrator.getPattern());

		// Back and menu are consumed and passed to Lua by name, while other keys such as A return
		// false.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("back", lua("KeyDownCallback"));
		// Cleared so the menu wait sees a new call instead of the back one.
		Engine.clear();
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals("menu", lua("KeyDownCallback"));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void memoryProfilingWritesItsCsv() throws Exception {
		// 1573381 splits into 1048576 (1M), 524288 (512K) and 517 bytes. Zero gives an empty
		// string.
		assertEquals("1M 512K 517B", MemoryProfiling.sizeConvert(1573381));
		assertEquals("", MemoryProfiling.sizeConvert(0));
		// init must run first: it creates memory.csv in the log folder with its header, and log
		// then appends a row.
		MemoryProfiling.init();
		MemoryProfiling.log();
		List<String> lines = Files.readAllLines(new File(FileUtil.getSubPath("log"), "memory.csv").toPath());
		assertEquals("time,native heap,memory", lines.get(0));
		// Each row holds a time, the native heap and the memory value.
		assertEquals(3, lines.get(1).split(",").length);
	}
}
