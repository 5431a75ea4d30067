/*
 * Runs Game once against the local pay host and prints, rather than asserts, its view tree, the
 * Lua calls and the analytics events. It then tears everything down in the reverse order of setup.
 */
package com.lanveria.tractor;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Engine;
import standin.PayHost;

/**
 * Starts the app on this machine: the host's part only. Robolectric stands for the Android device
 * (with an SD card), the pay host stand-in runs on 127.0.0.1, and Game is taken through its
 * lifecycle; what the screen shows and what reached Lua are printed.
 * Run: mvn -B -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() throws Exception {
		// The host serves files from the app's drawable folder, which is where the img/ paths used
		// by the tests come from.
		PayHost host = PayHost.start(new File("src/main/res/drawable"));
		System.out.println("pay host stand-in at " + host.url());
		// Game needs mounted external storage. Without it, a dialog ends the game, as GameTest
		// shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		System.out.println("screen of " + game.getClass().getName() + ":");
		// Printing starts at android.R.id.content, so only the app's own views appear and not the
		// window decor.
		print(game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("reached Lua: " + Engine.calls());
		System.out.println("analytics: " + MobclickAgent.events());
		controller.pause().stop().destroy();
		host.stop();
	}

	private static void print(View view, String indent) {
		// Only positive ids are looked up, because getResourceEntryName throws for an id with no
		// resource entry.
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		// A text view adds its quoted text, an image view with a drawable adds the drawable's
		// intrinsic width and height, and any other view adds nothing.
		String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " image "
						+ ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
						+ ((ImageView) view).getDrawable().getIntrinsicHeight() : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + shows
				+ (view.isShown() ? "" : " (hidden)"));
		// Children are printed depth first, two spaces deeper per level.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
