/*
 * Runs a purchase submission on a background thread behind a loading dialog and hands the server's
 * string reply to a LanveriaOrderCreateCallback. onPreExecute shows the dialog on the UI thread.
 * Whatever doInBackground returns goes to onPostExecute, which closes the dialog, shows a toast
 * when the reply is null, and then passes the reply, null included, to the callback.
 */
package com.lanveria.payment.pay.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

/**
 * 向服务器提交购买信息
 */
public class CreateOrderTask extends AsyncTask<HashMap<String, String>, Integer, String> {

    public static final String TAG = CreateOrderTask.class.getSimpleName();
    
    protected Context mContext;
    protected LanveriaOrderCreateCallback mCallback;
    
    /**
     * Key names for the purchase-request map; protected, so subclasses and classes in this package
     * use the same spellings.
     */
    protected static final String PARAM_APP_ID = "appid";
    protected static final String PARAM_SID = "sid";
    protected static final String PARAM_SITE_USER_ID = "sitemid";
    protected static final String PARAM_PAY_TYPE = "pmode";
    protected static final String PARAM_PRODUCT_TYPE = "ptype";
    protected static final String PARAM_SUM = "amt";
    protected static final String PARAM_PRODUCT_ID = "id";
    
    public CreateOrderTask(Context context, LanveriaOrderCreateCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts; the dialog text comes from
        // BConstant under the key "loadalert".
        BProgressDialogUtil.showDialog(mContext, null, BConstant.getLoadingAlert(mContext, "loadalert"));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // Closed before any other check, so the dialog comes down on every path through this
        // method, including a null result.
        BProgressDialogUtil.closeDialog(mContext);
        if (isCancelled()) {
            return;
        }
        // A null reply shows a connection-failure toast but still reaches the callback as null, so
        // callbacks must handle null.
        if (null == result) {
            Toast.makeText(mContext, "连接失败，请重试", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
        // The callback is optional; without one the reply is dropped after the dialog and toast
        // handling.
        if (mCallback != null) {
            mCallback.onCallback(result);
        }
    }
 
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
 
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
