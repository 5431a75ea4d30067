package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the Robolectric tests: the pay host stand-in, an order's parameters, waiting for
 * background work, and a callback that records what it was told.
 */
public abstract class HostTestSupport {
	protected PayHost host;

	@Before
	public void startHost() throws Exception {
		// The relative path resolves against the working directory; run from elsewhere, the folder
		// is not found and every img/NAME request gets a 404.
		host = PayHost.start(new File("src/main/res/drawable"));
		// Billing's flag is static, so it is cleared here too, in case a test outside this class
		// left it set.
		Billing.setPaid(false);
	}

	@After
	public void stopHost() {
		host.stop();
		Billing.setPaid(false);
	}

	protected HashMap<String, Object> order() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appid", "1001");
		map.put("sid", "7");
		map.put("amt", "6");
		map.put("desc", "60金币");
		map.put("ptype", "1");
		map.put("sitemid", "42");
		map.put("mid", "9");
		map.put("flow", "3");
		map.put("orientation", "0");
		// The url carries the port the host was given at start, which differs from test to test,
		// so this map must be built after startHost.
		map.put("payCnHost", host.url());
		return map;
	}

	/** Runs the main looper and waits (10 s at most) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once, 10000 ms from the first call, and is not reset by each pass
		// of the loop.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked after each idle, before this deadline check. A condition
			// that is already true on the first pass therefore returns without sleeping, and the
			// test fails only once a pass finds it false after the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep lets other threads, such as the engine thread and the HTTP server,
			// move on between polls.
			Thread.sleep(20);
		}
	}

	/** Builds and starts the activity that from started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so two calls in a row
		// see two different launches.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
		// setup takes the new activity through create, start and resume with that very intent, so
		// its extras are the ones the caller sent.
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static Activity host() {
		// A plain Activity, already resumed, that gives the code under test somewhere to launch
		// pay windows from.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The device's phone, able to send SMS; a SIM of the operator given, when one is given. */
	public static ShadowTelephonyManager phone(String simOperator) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceSmsCapable(true);
		phone.setIsSmsCapable(true);
		// the host has no SMS service to name the default subscription: the device's is 1
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		// With null, neither SIM state nor operator is set and the shadow's defaults remain, as on
		// a device without a SIM.
		if (simOperator != null) {
			phone.setSimState(TelephonyManager.SIM_STATE_READY);
			phone.setSimOperator(simOperator);
		}
		return phone;
	}

	/** Fires the sent PendingIntent of the SMS as the network does once it has gone. */
	public static void smsSent(ShadowSmsManager.TextSmsParams sms) {
		// The broadcast starts with result code RESULT_OK, so a receiver reading getResultCode
		// sees the message as sent. getSavedIntent is the intent the PendingIntent was made from.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(),
				null, null, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * Calls are kept in order as "success STATUS" or "failure STATUS", and the message is dropped.
	 * A single failed pay therefore leaves one entry, "failure " followed by the status name.
	 */
	public static class Result implements LanveriaPayResultCallback {
		public final List<String> calls = new ArrayList<String>();

		public void onSuccess(LanveriaPayResultCodes status, String msg) {
			calls.add("success " + status);
		}

		public void onFailure(LanveriaPayResultCodes status, String msg) {
			calls.add("failure " + status);
		}
	}
}
