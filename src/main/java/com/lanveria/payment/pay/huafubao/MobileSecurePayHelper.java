/*
 * Checks whether the plugin package is installed. If it is not, a dialog is shown whose ok button
 * copies the plugin apk bundled in assets to the external cache directory and opens the system
 * installer on it. detectMobile_sp returns true only when the plugin is already installed;
 * otherwise it returns false at once, without waiting for the dialog.
 */
package com.lanveria.payment.pay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检测话付宝插件是否安装，未安装时提示安装内置的插件
 */
public class MobileSecurePayHelper {
	public static final String PLUGIN_PACKAGE = "com.umpay.huafubao.plugin";

	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean isMobile_spExist() {
		try {
			// getPackageInfo throws when the package is not installed. Any exception here counts
			// as "not installed".
			mActivity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean detectMobile_sp() {
		if (isMobile_spExist()) {
			return true;
		}
		BDialogUtil dialog = new BDialogUtil(mActivity, true);
		dialog.showDialog(BConstant.getWeixinAlert(mActivity, BConstant.WEIXIN_ALERT_KEY),
				"请先安装话付宝支付插件",
				mActivity.getResources().getString(android.R.string.cancel),
				mActivity.getResources().getString(android.R.string.ok),
				new BDialogUtil.IDealDialog() {
					@Override
					public void okDeal(View v) {
						installPlugin();
					}

					@Override
					public void cancelDeal(View v) {
					}
				});
		return false;
	}

	/**
	 * 把 assets 中内置的插件复制出来并打开安装
	 */
	private void installPlugin() {
		// Uses the same name, Constant.PAY_PLUGIN_NAME, for the asset and the copy. An earlier
		// copy is overwritten.
		File apk = new File(mActivity.getExternalCacheDir(), Constant.PAY_PLUGIN_NAME);
		try {
			InputStream is = mActivity.getAssets().open(Constant.PAY_PLUGIN_NAME);
			OutputStream os = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			// Both streams are closed before the installer starts, so the installer reads a
			// complete file.
			os.close();
			is.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// The installer is started from the Activity itself, so no new-task flag is needed.
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
