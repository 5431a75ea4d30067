/*
 * A button whose background comes from an image at a URL, cached as a file in the app's data
 * directory. setImageUrl decodes that file at once when it exists. Otherwise it creates a Handler
 * on the calling thread and starts a thread that downloads the image into the file. That thread
 * then posts a message 100 ms later, and the handler decodes the file and sets it as the
 * background.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyButton extends Button{
	private Handler mHandler;
	public MyButton(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setImageUrl(final Context context,final String url) {
		if(url!=null){
			// The part after the last slash names the cached file, so "img/a/logo.png" is stored
			// as "logo.png"; a URL without any slash uses the whole string.
			final String imgName = url.substring(url.lastIndexOf("/")+1);
			final File file = new File(context.getApplicationInfo().dataDir+"/"+imgName);
			if(file.exists()){
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					if(drawable != null){
						setBackgroundDrawable(drawable);
						invalidate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				mHandler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						File file = new File(context.getApplicationInfo().dataDir+"/"+imgName);
						System.out.println("mHandler  "+file.getAbsolutePath()+"  "+file.length());
						// The message arrives whether the download worked or not; a failed one
						// leaves no file here, so the button keeps its old background.
						if(file.exists()){
							try {
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								BitmapDrawable drawable = new BitmapDrawable(bitmap);
								if(drawable != null){
									setBackgroundDrawable(drawable);
									invalidate();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				};
				new Thread(){
					@Override
					public void run() {
						DefaultHttpClient mHttpClient = new DefaultHttpClient();
						HttpGet mHttpGet = new HttpGet(url);
						InputStream is = null;
						OutputStream os = null;
						try {
							HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
							// Only an image answered with 200 is cached; an error body is not.
							if (mHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								throw new IOException("HTTP " + mHttpResponse.getStatusLine());
							}
							is = mHttpResponse.getEntity().getContent();
							os = new FileOutputStream(file);
							byte[] by = new byte[1024];
							int length = -1;
							// Copies in 1024-byte chunks until read reports the end of the stream.
							while((length = is.read(by))>0){
								os.write(by, 0, length);
							}
							os.flush();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// A broken download leaves no partial file, so the next call fetches it again.
							file.delete();
							e.printStackTrace();
						}finally{
							try {
								if(is!=null){
									is.close();
								}
								if(os!=null){
									os.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Posting through the handler moves the decode and the background change
						// back onto the thread that called setImageUrl.
						mHandler.sendEmptyMessageDelayed(0,100);
					}
				}.start();
			}
		}
	}

}
