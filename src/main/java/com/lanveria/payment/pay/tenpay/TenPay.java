/*
 * Drives one TenPay payment through TenpayServiceHelper. doLanveriaPayment stores the caller's
 * callback, makes sure the TenPay service is installed (starting installation if not), and then
 * calls pay with the order token. The service replies through mHandler with a JSON string. A
 * statusCode of "0" becomes success and anything else, including an unparsable reply, becomes
 * failure; either way ptype is recorded via PayDataUtility before the stored callback is invoked.
 * The callback is held in a field, so the reply is reported to whoever made the latest
 * doLanveriaPayment call on this instance.
 */
package com.lanveria.payment.pay.tenpay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LanveriaOrderCreateCallback, but onCallback only logs, so order results must reach
 * doLanveriaPayment another way.
 */
public class TenPay implements LanveriaPayable, LanveriaOrderCreateCallback {
    public static final String TAG = TenPay.class.getSimpleName();
    private Context mContext;
    private TenpayServiceHelper mTenpayServiceHelper;
    /**
     * Set on each doLanveriaPayment call. If it is still null when a reply arrives, the handler
     * only records a "reback" entry and reports nothing.
     */
    private LanveriaPayResultCallback mResultCallBack;

    public TenPay(Context context) {
        Log.d(TAG, "context = " + context);
        mContext = context;
        mTenpayServiceHelper = new TenpayServiceHelper(context);
    }

    @Override
    public void onCallback(String id) {
        Log.d(TAG, "on Callback, id = " + id);
    }

    public boolean isApkInstalled() {
        // Same installation check that doLanveriaPayment repeats, so callers can test before creating
        // an order.
        return mTenpayServiceHelper.isTenpayServiceInstalled(5);
    }

    public void installApk() {
        mTenpayServiceHelper.installTenpayService();
    }

    @Override
    public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {
        Log.d(TAG, "in TenPay, doLanveriaPayment");
        mResultCallBack = callback;
        // Replaces the helper built in the constructor with a new one for this payment.
        mTenpayServiceHelper = new TenpayServiceHelper(mContext);
        if (!mTenpayServiceHelper.isTenpayServiceInstalled(5)) {
            mTenpayServiceHelper.installTenpayService();
            // The install branch shows a toast but does not call the callback.
            Toast.makeText(mContext, BConstant.getSetUpPayment(mContext, "setUpPayment"), Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> arguments = new HashMap<String, String>();
            // orderId here holds the TOKENID from TenPayCreateOrderTask, not the server's ORDER
            // value.
            arguments.put("token_id", orderId);
            arguments.put("bargainor_id", "YOUR_BARGAINOR_ID");
            Log.d(TAG, "mHandler = " + mHandler);
            // The reply arrives as a Message on mHandler, and handleMessage treats msg.obj as a
            // String.
            mTenpayServiceHelper.pay(arguments, mHandler, 10);
        }
    }

    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * constructs this TenPay, so replies run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String response = (String) msg.obj;
            Log.d(TAG, response);
            if (mResultCallBack != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    String statusCode = object.getString("statusCode");
                    // Compares the status as a string, so {"statusCode":"0"} succeeds and
                    // {"statusCode":"66200003"} goes to onFailure.
                    if (statusCode.equals(STATUS_CODE_SUCCESS)) {
                        PayDataUtility.setPtype("1");//成功
                        mResultCallBack.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
                    } else {
                        PayDataUtility.setPtype("2");//失败
                        mResultCallBack.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
                    }
                } catch (JSONException e) {
                    // a reply that isn't JSON or lacks statusCode is a failed payment
                    e.printStackTrace();
                    PayDataUtility.setPtype("2");
                    mResultCallBack.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
                }
            } else {
                PayDataUtility.addPayData("reback", "", "");
            }
        }
    };

    /**
     * Status code compared as a string against the reply's statusCode in handleMessage.
     */
    public static final String STATUS_CODE_SUCCESS = "0";
    public static final String STATUS_CODE_NETWORK_EXCEPTION = "66200000";
    public static final String STATUS_CODE_SERVER_BUSY = "66200001";
    public static final String STATUS_CODE_SHARE_LOGIN_AUTHEN_FAIL = "66200002";
    public static final String STATUS_CODE_USER_CANCELED = "66200003";
    public static final String STATUS_CODE_MEMORY_ACCESS_ERROR = "66200004";

    public static final String STATUS_CODE_ORDER_QUERY_ERROR = "66210013";
    public static final String STATUS_CODE_PAY_TYPE_NOT_SUPPORTED = "66210020";
    public static final String STATUS_CODE_DUPLICATE_ORDER = "66210035";
}
