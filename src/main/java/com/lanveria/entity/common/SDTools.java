/*
 * Copies the images bundled under the "images" asset folder onto storage, and reports whether
 * external storage is mounted. batchSaveBmp lists the asset folder and passes each file that is
 * not yet on disk to copy. copy moves the data in 4096-byte chunks and then closes both streams.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD 卡工具
 */
public class SDTools {
	/** 游戏内置图片在 assets 中的目录 */
	private static final String BUNDLED_IMAGES = "images";

	/**
	 * True only for the MEDIA_MOUNTED state. A read-only mount reports MEDIA_MOUNTED_READ_ONLY,
	 * which is a different state, so this returns false for it.
	 */
	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把内置图片写入 path，已存在的跳过
	 */
	public static void batchSaveBmp(Context context, String path) {
		try {
			for (String name : context.getAssets().list(BUNDLED_IMAGES)) {
				File file = new File(path, name);
				// An existing file is skipped, so a repeated call only fills gaps. A file that is
				// already there is never refreshed from the assets.
				if (file.exists()) {
					continue;
				}
				copy(context.getAssets().open(BUNDLED_IMAGES + "/" + name), new FileOutputStream(file));
			}
		} catch (Exception e) {
			Log.e("SDTools", e.toString());
		}
	}

	/** 把 is 全部写入 os，然后关闭两者 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
		os.close();
		is.close();
	}
}
