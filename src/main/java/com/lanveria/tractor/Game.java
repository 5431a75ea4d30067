/*
 * Runs the game's main activity: it turns handler messages into actions, keeps a registry of
 * timeout messages, and sends lifecycle, error and event data to Umeng analytics. Each message
 * passes through onHandleMessage. It is first checked against the timeout registry, then
 * dispatched by id in the switch to HandMachine, a payment routine, the browser, the image picker
 * or analytics. SetTimeout, ClearTimeout and onHandleMessage share mTimeoutMsgIds, always under
 * the mSyncMsgIds lock. Work meant for the game side goes through queueInvoke, and analytics
 * events run on the UI thread.
 */
package com.lanveria.tractor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.made.AppActivity;
import com.lanveria.made.FileUtil;
import com.lanveria.pay.unionPay.UnionPay;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Game extends AppActivity {
	// Message ids in [TIMEOUT_MSG_ID_BEGIN, TIMEOUT_MSG_ID_END) are used as timeouts
	public final static int TIMEOUT_MSG_ID_BEGIN = 1000;
	public final static int TIMEOUT_MSG_ID_END = 2000;
	public static int versionCode = 0;
	public static String versionName = "";

	/**
	 * Used as a set, since each key maps to itself. A message id counts as a pending timeout only
	 * while it is present here.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
	private SaveImage saveImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		UnionPay.getInstance(this);
	}

	/**
	 * Ids outside [1000, 2000), such as 999 or 2000, are ignored without any message being posted.
	 * The id is recorded before the delayed message is sent, so the handler finds it when the
	 * message fires.
	 */
	public static void SetTimeout(int msgId, long msgDelay) {
		if (msgId < Game.TIMEOUT_MSG_ID_BEGIN
				|| msgId >= Game.TIMEOUT_MSG_ID_END) {
			return;
		}
		synchronized (Game.mSyncMsgIds) {
			Game.mTimeoutMsgIds.put(msgId, msgId);
		}
		AppActivity.getHandler().sendEmptyMessageDelayed(msgId, msgDelay);
	}

	/**
	 * Removes the posted message only if the id is still registered. Once onHandleMessage has
	 * taken an id, this call does nothing.
	 */
	public static void ClearTimeout(int msgId) {
		synchronized (Game.mSyncMsgIds) {
			if (Game.mTimeoutMsgIds.containsKey(msgId)) {
				Game.mTimeoutMsgIds.remove(msgId);
				AppActivity.getHandler().removeMessages(msgId);
			}
		}
	}

	@Override
	protected void showDialog(String pTitle, String pMessage) {
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
					}
				}).create();
		dialog.show();
		// The intent is empty, so tapping the notification only dismisses it, because
		// FLAG_AUTO_CANCEL is set.
		PendingIntent contentIntent = PendingIntent
				.getActivity(
						getApplicationContext(), 0,
						new Intent(), 0);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(
				android.R.drawable.stat_notify_chat,
				pMessage,
				System.currentTimeMillis());
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(this, pTitle,
				pMessage, contentIntent);
		// Notification id 0 is reused, so each call replaces the previous notification.
		manager.cancel(0);
		manager.notify(0, notif);
	}

	@Override
	protected void onBeforeInitGL(Bundle savedInstanceState) {
		this.initVersion(this);
		// The dialog does not block, so batchSaveBmp below still runs when storage is not
		// writable.
		if(SDTools.isExternalStorageWriteable()){
			
		}else {
			showNoSdCardDialog();
		}
		SDTools.batchSaveBmp(Game.this,FileUtil.getmStrImagesPath());
	}


	protected void showNoSdCardDialog() {
		Dialog dialog = new AlertDialog.Builder(Game.this)
				.setTitle("提示")
				.setMessage("你的手机没有sd卡,游戏不支持")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Game.terminateProcess();
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		synchronized (Game.mSyncMsgIds) {
			// A timeout fires only once, because its id is removed here. The queued task then
			// reports the id to Lua as OSTimeout.id, finishes any ActionActivity and ends the
			// process.
			if (Game.mTimeoutMsgIds.containsKey(msg.what)) {
				final int id = msg.what;
				Game.mTimeoutMsgIds.remove(msg.what);
				AppActivity.mActivity.queueInvoke(new Runnable() {
					@Override
					public void run() {
						AppActivity.dict_set_int("OSTimeout", "id", id);
						AppActivity.call_lua("OSTimeoutCallback");
						if (ActionActivity.instance != null) {
							ActionActivity.instance.finish();
						}
						Game.terminateProcess();
					}
				});
			}
		}
		// Timeout ids are not excluded here, so messages 1000, 1001 and 1002 also reach their
		// payment cases below.
		switch (msg.what) {
			case 111: {
				Bundle bundleFB = msg.getData();
				HandMachine.getHandMachine().handle(msg.what, bundleFB.get("data"));
				break;
			}
			case 112:
			case 121:
			case 131:
			case 412:
				HandMachine.getHandMachine().handle(msg.what, "");
				break;
			case 120: {
				Bundle bundle = msg.getData();
				HandMachine.getHandMachine().handle(msg.what, bundle.get("data"));
				break;
			}
			case 130: {
				Bundle bundleRenRen = msg.getData();
				HandMachine.getHandMachine().handle(msg.what, bundleRenRen.get("data"));
				break;
			}
			case 511:
			case 811: {
				Bundle bundleDLImg = msg.getData();
				HandMachine.getHandMachine().handle(msg.what, bundleDLImg.get("data"));	
				break;
			}
			case 1000:{
				egamePay((String)msg.getData().get("data"));
				break;
			}
			case 512: {
				String topage_url = msg.getData().getString("data");
				toWebPage(topage_url);
				break;
			}
		
			case 1001:{
				huaWeiPay((String)msg.getData().get("data"));
				break;
			}
			case 1002:{
				unionPay((String)msg.getData().get("data"));
				break;	
			}
			case 810:{
				// A new SaveImage replaces any earlier one. onActivityResult hands the picked
				// photo to the most recent instance.
				saveImage = new SaveImage(Game.this, "UpLoadImage");
				Bundle bundleSaveImage = msg.getData();
				saveImage.doPickPhotoFromGallery((String) bundleSaveImage.get("data"));
				break;
			}
			case 902:{
				String error_info = msg.getData().getString("data");
				reportLuaError(error_info);
				break;
			}
			case 903:{
				String event_info = msg.getData().getString("data");
				onEventStat(event_info);
				break;
			}
			default:
			break;
		}
	}
	
	private void toWebPage(String url){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);     
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppActivity.mActivity.startActivity(intent);
		}catch(Exception e){
			System.out.println("no webrower");
		}
	}
	private void egamePay(String payOrder){
	}
	private void huaWeiPay(String payOrder){
	}
	
	private void unionPay(String payOrder){
		UnionPay.getInstance(this).pay(payOrder);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                    Intent data) {

	    // Only REQUEST_PICK_PHOTO with RESULT_OK reaches the image saver created by message 810; the
	    // base class still receives every result.
	    if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case SaveImage.REQUEST_PICK_PHOTO:
	            	if(saveImage != null){
	            	  saveImage.onSaveBitmap(data);  	
	            	}
	            	break;
	        }
	    }
	       
	    super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back and Menu are consumed here by returning true, and their key codes are passed to
		// HandMachine on the queued thread. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			queueInvoke(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().handle(keyCode, "");
				}
			});
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * If the package lookup fails, versionName stays "" and versionCode stays 0, or they keep
	 * whatever an earlier call set.
	 */
	public void initVersion(android.content.Context pContext) {
		PackageManager packageManager = pContext.getPackageManager();
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo(AppActivity.mActivity.getPackageName(),
					0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}
	}
	
	/**
	 * A null value reaches Lua as an empty string.
	 */
	public static void callLua(final String key, final String value){
		mActivity.queueInvoke(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, (value==null)?"":value);
			}
		});
	}
	
	public void reportLuaError(String error_info){
		System.out.println("Game.reportLuaError : " + error_info);
		MobclickAgent.reportError(this, error_info);
		
	}
	public void onEventStat(final String event_info){
		this.runOnUiThread(new Runnable() {
			public void run() {
				System.out.println("Game.onEventStat : " + event_info);
				// For "login,home", the event id is login and the label is home. For "login", only
				// the id is sent. Any fields after the second are ignored.
				String[] fields = event_info.split(",");
				if(fields.length > 1 ){
					String event_id = fields[0];
					String event_label = fields[1];
					MobclickAgent.onEvent(Game.this, event_id, event_label);
				}else{
					String event_id = fields[0];
					MobclickAgent.onEvent(Game.this, event_id);
				}
			}
		});
	}

}
