// Stand-in (stubs/): the game's native engine (Lua VM, GL renderer, audio).
package standin;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's native engine (Lua VM, GL renderer, audio), which can't be had here.
 * It keeps the named dict tables that Lua and Java share, takes each call_lua where a run can read
 * it (and prints it), runs queued work on its own engine thread, and keeps the audio switches.
 * It runs no Lua and draws nothing.
 */
public class Engine {
	private static final Map<String, Map<String, Object>> tables = new HashMap<String, Map<String, Object>>();
	private static final List<String> calls = new ArrayList<String>();
	private static Handler engineThread;
	private static boolean backgroundMusic = true;
	private static boolean effects = true;

	public static synchronized Object get(String table, String key) {
		Map<String, Object> t = tables.get(table);
		return t == null ? null : t.get(key);
	}

	public static synchronized void set(String table, String key, Object value) {
		Map<String, Object> t = tables.get(table);
		if (t == null) {
			t = new HashMap<String, Object>();
			tables.put(table, t);
		}
		t.put(key, value);
	}

	public static String getString(String table, String key) {
		Object value = get(table, key);
		return value == null ? null : value.toString();
	}

	public static int getInt(String table, String key, int defaultValue) {
		Object value = get(table, key);
		return value instanceof Number ? ((Number) value).intValue()
				: value == null ? defaultValue : Integer.parseInt(value.toString());
	}

	public static double getDouble(String table, String key, double defaultValue) {
		Object value = get(table, key);
		return value instanceof Number ? ((Number) value).doubleValue()
				: value == null ? defaultValue : Double.parseDouble(value.toString());
	}

	/** Lua's function called: kept, with the table of the same name (less "Callback"), and printed. */
	public static void callLua(String function) {
		String line;
		synchronized (Engine.class) {
			String table = function.endsWith("Callback") ? function.substring(0, function.length() - 8) : function;
			line = function + " " + (tables.containsKey(table) ? new HashMap<String, Object>(tables.get(table)) : "{}");
			calls.add(line);
		}
		System.out.println("call_lua " + line);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void clear() {
		tables.clear();
		calls.clear();
	}

	/** Runs the work on the engine thread, as the GL thread does. */
	public static synchronized void queueEvent(Runnable runnable) {
		if (engineThread == null) {
			HandlerThread thread = new HandlerThread("engine");
			thread.start();
			engineThread = new Handler(thread.getLooper());
		}
		engineThread.post(runnable);
	}

	public static synchronized void setBackgroundMusic(boolean on) {
		backgroundMusic = on;
	}

	public static synchronized void setEffects(boolean on) {
		effects = on;
	}

	public static synchronized boolean isBackgroundMusicOn() {
		return backgroundMusic;
	}

	public static synchronized boolean isEffectsOn() {
		return effects;
	}
}
