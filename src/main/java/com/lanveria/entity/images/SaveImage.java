/*
 * Opens an image picker, saves the chosen image as a PNG named after the key in the images
 * directory, then POSTs the same bytes to the upload URL on a new thread. The Activity must pass
 * the result Intent of the REQUEST_PICK_PHOTO request to onSaveBitmap. upload later reads the
 * mUploadUrl that doPickPhotoFromGallery stored. Lua gets either a JSON string or "".
 */
package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.made.FileUtil;
import com.lanveria.tractor.Game;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 从相册选图（请求码 1001），保存到图片目录，上传到给定地址，结果交给 Lua
 */
public class SaveImage {
	/**
	 * The Activity's onActivityResult must match this code to route the picker result to
	 * onSaveBitmap.
	 */
	public static final int REQUEST_PICK_PHOTO = 1001;

	private Activity mActivity;
	private String mKey;
	private String mUploadUrl;

	public SaveImage(Activity activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	public void doPickPhotoFromGallery(String uploadUrl) {
		// Kept for the later upload. A second pick made before the first result arrives replaces
		// the URL.
		mUploadUrl = uploadUrl;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	public void onSaveBitmap(Intent data) {
		try {
			// A bitmap in the "data" extra is used directly. Otherwise the image is decoded from
			// the content Uri in the Intent.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null) {
				InputStream is = mActivity.getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			// getmStrImagesPath ends with "/", so the key "avatar" gives ".../images/avatar.png".
			// Each pick with the same key overwrites that file.
			final String path = FileUtil.getmStrImagesPath() + mKey + ".png";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. Compressing once into
			// memory lets the same bytes go to both the file and the upload.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			final byte[] png = bos.toByteArray();
			OutputStream os = new FileOutputStream(path);
			os.write(png);
			os.close();
			new Thread() {
				@Override
				public void run() {
					// Lua is called from this worker thread, not from the UI thread.
					Game.callLua(mKey, upload(path, png));
				}
			}.start();
		} catch (Exception e) {
			Log.e("SaveImage", e.toString());
			// Any failure before the thread starts, such as a null Intent or an image that cannot
			// be decoded, tells Lua "" and skips the upload.
			Game.callLua(mKey, "");
		}
	}

	/** 上传图片；成功时为 {"path", "result"}，失败时为 "" */
	private String upload(String path, byte[] png) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUploadUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/png");
			OutputStream os = conn.getOutputStream();
			os.write(png);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			SDTools.copy(conn.getInputStream(), bos);
			// Gives text such as {"path":".../images/avatar.png","result":"<response body>"}, with
			// the body decoded as UTF-8.
			return new JSONObject().put("path", path).put("result", bos.toString("UTF-8")).toString();
		} catch (Exception e) {
			Log.e("SaveImage", e.toString());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
