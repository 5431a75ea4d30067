/*
 * Payment option screen. Callers fill the static mParameterMap and mIPayCallback before starting
 * it. onCreate shows the description and amount from the map and builds a grid of pay options from
 * synced or bundled configuration. Tapping an option checks the network, then routes to SMS
 * payment, an SDK window, a web page or a mode-based launch, with this activity as the result
 * callback. onSuccess and onFailure store the outcome and record statistics; onDestroy sends the
 * statistics and forwards the stored outcome to mIPayCallback.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BPayProxy;
import com.lanveria.payment.util.BTouchStateListener;
import com.lanveria.payment.util.MyButton;

import java.util.HashMap;
import java.util.List;

/**
 * 支付主界面
 */
public class MainActivity extends Activity implements LanveriaPayResultCallback {

	/**
	 * Read by onCreate, the click handler, loadCustomize and onDestroy. When it is null, onCreate
	 * leaves the screen empty and loadCustomize does nothing.
	 */
	public static HashMap mParameterMap;
	public static LanveriaPayResultCallback mIPayCallback;

	/**
	 * Static so onDestroy can read the last result stored by onSuccess or onFailure. It stays null
	 * when no result arrived.
	 */
	protected static LanveriaPayResultCodes backCode;
	protected static String backResult;

	private LayoutInflater inflater;
	private GridView gridView;

	private List<PayModel> modelList;
	private BaseAdapter adapter;
	private BTouchStateListener mBTouchStateListener = new BTouchStateListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, hence the call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		
		// 参数为空时不初始化界面
		if (mParameterMap == null) {
			return;
		}
	    
		// 根据本地配置、远程同步信息 计费点
		modelList = com.lanveria.payment.util.BUtility
				.getInitConfig(MainActivity.this);
		// 本地配置文件
		if (modelList == null || modelList.isEmpty()) {
			// Falls back to the bundled configuration when synced data is missing or empty.
			modelList = com.lanveria.payment.util.BConstant
					.getInitConfig(MainActivity.this);
		}

		// With no options the screen stays blank: no close handler, no config preload and no
		// "squareUI" record.
		if (modelList == null || modelList.isEmpty()) {
			return;
		}

		// 设置顶部信息
		((TextView) findViewById(R.id.main_xprice_id)).setText(""
				+ mParameterMap.get("desc"));
		((TextView) findViewById(R.id.main_zprice_id)).setText(""
				+ mParameterMap.get("amt"));
		// The close button goes through the same confirmation dialog as the back key.
		findViewById(R.id.main_close_id).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exit();
					}
				});
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder = null;
				// Rows are recycled. A new view gets a holder stored as its tag, and a reused view
				// takes its holder back from that tag.
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = inflater.inflate(R.layout.grid_item, null);
					holder.image = (MyButton) convertView
							.findViewById(R.id.item_imageView);
					holder.tv = (TextView) convertView
							.findViewById(R.id.item_textview);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}

				// 图片设定
				PayModel model = modelList.get(position);
				// A value of 1 means the image name is a bundled resource resolved by name; any
				// other value loads the image from the URL.
				if (model.isImgLocal() == 1) {
					int id = com.lanveria.payment.util.BUtility.getResId(
							getMyContext(), model.getImageUrl());
					holder.image.setBackgroundResource(id);
				} else {
					holder.image.setImageUrl(MainActivity.this,
							model.getImageUrl());
				}

				// text设定
				if(!TextUtils.isEmpty(model.getShowValue())){
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(model.getShowValue());
				}else{
					holder.tv.setVisibility(View.GONE);
				}

				holder.image.setOnTouchListener(mBTouchStateListener);
				holder.image.setOnClickListener(itemClickListener);
				// Rebinding the model on every call keeps a recycled button pointing at the option
				// it now shows, because the click listener reads the model back from this tag.
				holder.image.setTag(model);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return modelList.get(position);
			}

			@Override
			public int getCount() {
				return modelList.size();
			}
		};

		gridView.setAdapter(adapter);
		
		loadCustomize();
		
		PayDataUtility.addPayData("squareUI", "", "");

	}

	/**
	 * 计费点点击事件
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a network, a notice is shown and no payment starts.
			if (!com.lanveria.payment.util.BUtility
					.getAlertOfNetWork(MainActivity.this)) {
				BDialogUtil dialog = new BDialogUtil(MainActivity.this, true);
				dialog.showDialog("温馨提示",
						com.lanveria.payment.util.BConstant.getNetAlert(
								MainActivity.this, "nonetwork"), null, null,
						null);
				return;
			}

			PayModel model = (PayModel) v.getTag();

			// SDK 支付
			if ("sdk".equals(model.getPayType())) {
				// Among "sdk" options, pmode "0" selects SMS payment and any other mode opens that
				// SDK's window. Non-"sdk" options use payUrl when it is set and otherwise fall
				// back to startByMode.
				if ("0".equals(model.getPmode())) {
					// 短代支付
					com.lanveria.payment.util.BUtility.smsPay(MainActivity.this,
							mParameterMap, MainActivity.this);
				} else {
					// 打开支付sdk窗口
					BPayProxy payProxy = new BPayProxy();
					payProxy.openSdkWindow(getMyContext(), model.getPmode(),
							mParameterMap, MainActivity.this);
				}
			} else {// web 支付
				if (!TextUtils.isEmpty(model.getPayUrl())) {
					BPayProxy payProxy = new BPayProxy();
					payProxy.openWebWindow(getMyContext(), model.getPayUrl());
				} else {
					com.lanveria.payment.util.BUtility.startByMode(
							MainActivity.this, model.getPmode(), mParameterMap);
				}
			}

		}
	};

	/**
	 * 加载定制参数
	 */
	protected void loadCustomize() {
		if (mParameterMap == null) {
			return;
		}
		// 预准备掌付信息
		HashMap requestMap = new HashMap();
		requestMap.put("appid", mParameterMap.get("appid")); // 应用ID
		requestMap.put("sid",mParameterMap.get("sid")); // 应用ID  对应的 Site ID
		requestMap.put("payCnHost", mParameterMap.get("payCnHost")); // 支付服务器地址（可选）
		// Preloads payment configuration with the caller's appid, sid and optional payCnHost.
		com.lanveria.payment.util.BPayConfigUtil.preLoadConfigInfo(getApplicationContext(), requestMap);
	}
	
	/**
	 * 获取上下文
	 */
	public Context getMyContext() {
		return this;
	}

	@Override
	public void onSuccess(LanveriaPayResultCodes code, String result) {
		// Only the latest result is kept, and it is delivered in onDestroy rather than here. In
		// the statistics, ptype "1" marks success and "2" marks failure.
		backCode = code;
		backResult = result;

		// 加入log
		com.lanveria.payment.util.BDebug
				.d("onSuccess", "onSuccess  " + backCode);

		// 处理统计 埋点
		com.lanveria.payment.pdata.PayDataUtility
				.setPtype("1");
		addRebackNode();
	}

	@Override
	public void onFailure(LanveriaPayResultCodes code, String result) {
		backCode = code;
		backResult = result;
		// 加入log
		com.lanveria.payment.util.BDebug
				.d("onFailure", "onFailure  " + backCode);

		// 处理统计 埋点
		com.lanveria.payment.pdata.PayDataUtility
				.setPtype("2");
		addRebackNode();
	}

	/**
	 * 回调记录
	 */
	protected void addRebackNode() {
		com.lanveria.payment.pdata.PayDataUtility.addPayData("reback", "", "");
	}

	/**
	 * 发送统计数据并回调支付结果
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Statistics go out before the callback, while mParameterMap is still set.
		com.lanveria.payment.pdata.PayDataUtility.sendPayData(mParameterMap);
		if (mIPayCallback != null) {

			// Any code other than STATUS_SUCCESS, including null when the user left without
			// paying, is reported as a failure.
			if (backCode == LanveriaPayResultCodes.STATUS_SUCCESS) {
				mIPayCallback.onSuccess(backCode, backResult);
			} else {
				mIPayCallback.onFailure(backCode, backResult);
			}

		}
		// Clearing the statics ends the session, so a callback fires at most once per launch and the
		// next launch starts with no result.
		mIPayCallback = null;
		mParameterMap = null;
		backCode = null;
		backResult = null;
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown  ");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exit as shown always returns true, so the back key is consumed and the dialog
			// decides whether to leave.
			if (!exit()) {
				return super.onKeyDown(keyCode, event);
			}
			// 已弹出确认框，由用户决定是否离开
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a confirmation dialog. Only okDeal finishes the activity, which leads to onDestroy
	 * delivering the result.
	 */
	protected boolean exit() {
		BDialogUtil dialog = new BDialogUtil(this, true);
		dialog.showDialog("温馨提示", "确认离开？", "取消", "确定",
				new BDialogUtil.IDealDialog() {

					@Override
					public void okDeal(View v) {
						finish();
					}

					@Override
					public void cancelDeal(View v) {

					}
				});
		// Dismissing the dialog without choosing keeps the screen open.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		return true;
	}

	/**
	 * UI 绑定
	 * 
	 */
	private class ItemHolder {
		MyButton image;
		TextView tv;
	}

}
