/*
 * Builds directories under external storage named after the package, such as
 * "<storage>/<package>/images/", and creates them on demand.
 */
package com.lanveria.made;

import android.os.Environment;

import com.lanveria.entity.common.SDTools;

import java.io.File;

/**
 * 游戏在 SD 卡上的目录
 */
public class FileUtil {

	public static boolean readySDCard() {
		return SDTools.isExternalStorageWriteable();
	}

	/** 游戏目录下的子目录，以 "/" 结尾，不存在时创建 */
	public static String getSubPath(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				AppActivity.mActivity.getPackageName() + "/" + name);
		// mkdirs also returns false when the directory already exists. Its result is not checked,
		// so callers get the path either way.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getmStrImagesPath() {
		return getSubPath("images");
	}
}
