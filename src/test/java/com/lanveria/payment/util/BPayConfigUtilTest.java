/*
 * Checks that the pay configuration synced from the host is stored and then drives the channel
 * screen, that the saved payMoney value decides whether an SMS entry is listed, and that saved
 * texts replace built-in ones. The first test calls preLoadConfigInfo with the host URL as
 * payCnHost and polls until BUtility.getInitConfig is non-empty. It then reads the stored URLs and
 * flags, opens MainActivity through LanveriaPayUtil.pay and inspects the grid adapter. MyButton's
 * image caching is judged by counting the requests the host logged for one path.
 */
package com.lanveria.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.model.PayModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BPayConfigUtilTest extends HostTestSupport {

	@Test
	public void syncedConfigIsSavedAndTheGridShowsIt() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("appid", "1001");
		request.put("sid", "7");
		request.put("payCnHost", host.url());
		BPayConfigUtil.preLoadConfigInfo(app, request);
		// The sync finishes off the test thread, so the test polls. A non-empty saved init config
		// shows the answer was stored.
		waitFor(() -> !BUtility.getInitConfig(app).isEmpty());

		// Both expected URLs begin with the host URL that was passed as payCnHost.
		assertEquals(host.url() + "flash_pay_order", BConstant.getFlashPayUrl(app, BConstant.FIRST_SEND_URL_KEY));
		assertEquals(host.url() + "unicom", BConstant.getLianTongWoUrl(app, BConstant.LIANTONGWO_URL_KEY));
		assertEquals(1, ((Integer) BUtility.getValue(app, BConstant.MAIN_UPDATE, Integer.class)).intValue());
		// The channel sync request carried the appid from the request map.
		assertEquals("1001", host.requests("appv2/channels").get(0).get("appid"));

		Activity game = host();
		LanveriaPayUtil.pay(game, order(), new Result());
		MainActivity main = startNext(game, MainActivity.class).get();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// the synced list: Alipay, TenPay and the web card item; SMS needs payMoney
		assertEquals(3, grid.getAdapter().getCount());
		// Index 2 is the third and last item, the card entry.
		PayModel card = (PayModel) grid.getAdapter().getItem(2);
		assertEquals("36", card.getPmode());
		View item = grid.getAdapter().getView(2, null, grid);
		assertEquals("95%", ((TextView) item.findViewById(R.id.item_textview)).getText().toString());
		final MyButton image = (MyButton) item.findViewById(R.id.item_imageView);

		// MyButton: downloaded once into the data folder by its name, then shown
		final File cached = new File(app.getApplicationInfo().dataDir, "chongzhika.png");
		// Waiting for both a non-empty file and a background means the image was saved and then
		// displayed.
		waitFor(() -> cached.length() > 0 && image.getBackground() != null);
		Thread.sleep(300); // the grid may have asked for it more than once while it was missing
		int downloads = host.requests("img/chongzhika.png").size();
		// The same URL again must be served from the cached file, so the request count taken after
		// the pause stays unchanged.
		image.setImageUrl(main, host.url() + "img/chongzhika.png");
		assertEquals(downloads, host.requests("img/chongzhika.png").size());
		// an error answer is not cached
		image.setImageUrl(main, host.url() + "img/absent.png");
		waitFor(() -> !host.requests("img/absent.png").isEmpty());
		Thread.sleep(300);
		// Once the failed request has had time to finish, no file named after the image exists in
		// the data folder.
		assertFalse(new File(app.getApplicationInfo().dataDir, "absent.png").exists());
	}

	@Test
	public void smsIsListedOnlyForAnAmountAndTypeThatPayMoneyNames() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Each comma-separated entry pairs an amount with a type. 6.0 matches the order's amount
		// of 6.
		BUtility.saveValue(app, BConstant.PAY_MONEY, "_6.0|1_,_12.0|1_", String.class);
		// getInitConfig reads the order from the static MainActivity.mParameterMap, so it is set
		// here and reset to null at the end to keep other tests from seeing it.
		MainActivity.mParameterMap = order();
		List<PayModel> list = BConstant.getInitConfig(app);
		// With amount 6 named in payMoney, an entry with pmode 0 appears at index 1.
		assertEquals("0", list.get(1).getPmode());
		MainActivity.mParameterMap.put("amt", "16");
		// 16 is not named, so that entry drops out and the six built-in items remain, the same
		// count LanveriaPayUtilTest expects.
		assertEquals(6, BConstant.getInitConfig(app).size());
		MainActivity.mParameterMap = null;
	}

	@Test
	public void savedTextsOverrideTheBuiltInOnes() {
		Context app = RuntimeEnvironment.getApplication();
		// Before anything is saved, the getter returns the built-in constant.
		assertEquals(BConstant.LESSPARAM, BConstant.getLessParam(app, BConstant.LESSPARAM_KEY));
		BConstant.initPayConfig(app, "{\"lessParam\":\"缺参数\",\"timestamp\":\" no \",\"loadingFail\":\"\"}");
		assertEquals("缺参数", BConstant.getLessParam(app, BConstant.LESSPARAM_KEY));
		// The saved value " no " is read back trimmed.
		assertEquals("no", BConstant.getTimeStamp(app, BConstant.TIMESTAMP_KEY));
		// An empty saved value is treated as unset, and the constant is returned.
		assertEquals(BConstant.LOADING_FAIL, BConstant.getLoadingFail(app, BConstant.LOADING_FAIL_KEY));
		assertTrue(BUtility.getPayConfig(app).contains("缺参数"));
		// A key that was never saved reads back as an empty string.
		assertEquals("", BUtility.getValue(app, "absent", String.class));
	}
}
