// Stand-in (stubs/): the Facebook, Sina Weibo and RenRen sign-in SDKs; signs nobody in.
package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook, Sina Weibo and RenRen sign-in SDKs (sign-in is not rebuilt): it
 * signs nobody in. login answers onFail on the main thread; logout has nobody to sign out.
 */
public class SignIn {
	public static final SignIn FACEBOOK = new SignIn("Facebook");
	public static final SignIn SINA_WEIBO = new SignIn("Sina Weibo");
	public static final SignIn RENREN = new SignIn("RenRen");

	public interface Listener {
		void onComplete(String user);

		void onFail(String reason);
	}

	private final String service;

	private SignIn(String service) {
		this.service = service;
	}

	public void login(Context context, final Listener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFail(service + " sign-in is not available here");
			}
		});
	}

	public void logout(Context context) {
	}
}
