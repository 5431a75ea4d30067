/*
 * Launches the Ehoo payment screen for a result and turns what it returns into listener calls. A
 * single static instance is shared: getInstance reuses it and points it at the caller's Activity,
 * while newInstance replaces it and so drops any listener set on the old one. doLanveriaPayment
 * fills in the fixed app key and charge point. startPay packs the arguments into a Bundle and
 * calls startActivityForResult with EHOO_REQUEST_CODE. checkResult takes the host Activity's
 * onActivityResult arguments, matches that code and routes the outcome to the OnResultListener.
 */
package com.lanveria.payment.pay.ehoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alderel.paysdk.MainActivity;

import java.util.Locale;

public class EhooPay {
    
    public  static final String TAG           = EhooPay.class.getSimpleName();
    
    /**
     * Fixed values that doLanveriaPayment passes as appkey and chargePoint; callers of doPay
     * supply their own.
     */
    private static final String APP_KEY       = "YOUR_EHOO_APP_KEY";
    private static final String CHARGE_POINT  = "01";

    /**
     * Static, so setDebugMode applies to every instance; it gates both debugToast and debugLog.
     */
    private static boolean isDebugMode = false;
    /**
     * Static and shared by startPay, which sends it, and checkResult, which compares against it.
     * Change it before a payment starts; changing it between launch and result makes the result
     * look foreign.
     */
    private static int EHOO_REQUEST_CODE = 12345 + 1;
    
    private static EhooPay mEhoo = null;
    
    private OnResultListener mListener  = null;
    private Activity         mActivity;
    
    /**
     * 设置请求码，用于比较返回结果，确定是否为本次请求返回的数据
     * @param requestCode
     */
    public static void setRequestCode(int requestCode) {
        EHOO_REQUEST_CODE = requestCode;
    }
    
    /**
     * 设置调试模式
     * @param boolean mode true表示打印输出信息
     * @return
     */
    public static void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }
    
    /**
     * 调试模式打印输出toast
     * @param String msg 待打印的内容
     * @return
     */
    protected void debugToast(String msg) {
        if (isDebugMode) {
            // A null or empty message becomes an empty string, so Toast always gets non-null text;
            // debugLog does the same for Log.
            Toast.makeText(mActivity, TextUtils.isEmpty(msg) ? "" : msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调试模式打印输出Log
     * @param String msg 待打印的内容
     * @return
     */
    protected void debugLog(String msg) {
        if (isDebugMode) {
            Log.i(TAG, TextUtils.isEmpty(msg) ? "" : msg);
        }
    }
    
    /**
     * 获取一个EhooPay对象，二次调用时返回已有的实例，并改用本次的Activity
     * 
     * @param Activity
     * @return
     */
    public static EhooPay getInstance(Activity activity) {
        if (null == mEhoo) {
            mEhoo = new EhooPay(activity);
        }
        // Reassigned even on an existing instance so that startActivityForResult runs on the
        // Activity that will receive onActivityResult.
        mEhoo.mActivity = activity;
        return mEhoo;
    }

    /**
     * 获取一个EhooPay对象，二次调用时返回一个新的实例
     * 
     * @param Activity
     * @return
     */
    public static EhooPay newInstance(Activity activity) {
        // Replaces the shared instance; the new one has no listener until setOnResultListener is
        // called.
        mEhoo = new EhooPay(activity);
        return mEhoo;
    }
    
    protected EhooPay(Activity activity) {
        mActivity = activity;
    }

    /**
     * 启动EhooActivity，并将参数传递给它
     * 
     * @param String appkey     游戏应用唯一标识
     * @param String amount     充值的金额，单位元
     * @param String chargePoint    计费点
     * @param String serialNum  游戏中生成的唯一订单号标识
     * @return
     */
    private void startPay(String appkey, String amount, String chargePoint, String serialNum) {

        Intent intent = new Intent();
        intent.setClass(mActivity, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("appKey", appkey);

        // Normalizes the amount to two decimals with a dot: "6" becomes "6.00" and "12.5" becomes
        // "12.50". Locale.US keeps the separator a dot on any device locale. A non-numeric amount
        // makes Float.parseFloat throw NumberFormatException before anything is launched.
        String result = String.format(Locale.US, "%.2f", Float.parseFloat(amount));
        bundle.putString("amount", result);

        bundle.putString("chargePoint", chargePoint);
        bundle.putString("serialNum", serialNum);

        intent.putExtras(bundle);
        debugLog(bundle.toString());
        mActivity.startActivityForResult(intent, EHOO_REQUEST_CODE);// 启动，结果在onActivityResult中返回
    }

    /**
     * 执行支付
     */
    public void doPay(String appkey, String amount, String chargePoint, String serialNum) {
        startPay(appkey, amount, chargePoint, serialNum);
    }

    /**
     * 检测支付返回之后的结果
     */
    public boolean checkResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        // A different request code means the result is not from this payment: false is returned
        // and no listener is called, so the caller can pass the result on to other handlers.
        if (requestCode != EHOO_REQUEST_CODE) {
            result = false;
        } else {
            result = true;
        }
        if (!result) {
            return result;
        }
        Bundle bundle;
        // A matching code with no Intent reports onError, and the method still returns true.
        if (data == null) {
            if (null != mListener) {
                mListener.onError();
            }
            return result;
        }
        bundle = data.getExtras();
        // Bundle.getString gives null for any of these extras that is absent; orderId and
        // reqOrderId go to the listener unchanged.
        String orderId = bundle.getString("orderId");
        String payResultCode = bundle.getString("resultCode");
        String reqOrderId = bundle.getString("reqOrderId");

        debugLog("orderId = " + orderId + " resultCode = " + payResultCode + " reqOrderId = " + reqOrderId);
        
        int errorCode = Integer.parseInt(payResultCode);
        // 0000 计费成功
        // 1111 计费结果失败
        if (payResultCode.equals("0000")) {
            debugToast("支付成功");
            if (null != mListener) {
                mListener.onSuccess(orderId, payResultCode, reqOrderId);
            }
        } else if(payResultCode.equals("1111")){
            debugToast("支付失败");
            if (null != mListener) {
                mListener.onFailed(orderId, payResultCode, reqOrderId);
            }
        }

        // True means the result belonged to this request, whatever its outcome. A code other than
        // "0000" or "1111" arrives here without any listener call.
        return result;
    }
    
    /**
     * 回调接口，通过此接口将支付结果传递给外部调用者
     */
    public interface OnResultListener {
        /**
         * 支付成功
         * @param orderId 欧宝内的订单号
         * @param resultCode 订单状态码
         * @param reqOrderId 欧宝内部的交易号
         */
        void onSuccess(String orderId, String resultCode, String reqOrderId);
        /**
         * 支付失败
         * @param orderId 欧宝内的订单号
         * @param resultCode 订单状态码
         * @param reqOrderId 欧宝内部的交易号
         */
        void onFailed(String orderId, String resultCode, String reqOrderId);
        /**
         * Called only when a result with the matching request code carries no Intent.
         */
        void onError();
    }
    
    /**
     * 设置处理支付结果的回调接口
     * @param listener 实现了OnResultListener的对象
     * @return
     */
    public void setOnResultListener(OnResultListener listener) {
        // A null listener is ignored, so an installed listener cannot be cleared this way.
        if (listener != null) {
            mListener = listener;
        }
    }
    
    /**
     * EhooActivity的执行入口，接收BoyaaPayment中的调用参数 参见EhooPayResultReceiveActivity中的调用
     * 
     * @param orderId
     *            订单号，欧宝不太理解叫流水号
     * @param sum
     *            充值金额，单位：元
     * @return 无返回值
     */
    public void doLanveriaPayment(String orderId, String sum) {
        // Example: doLanveriaPayment("A1", "6") launches with APP_KEY, amount "6.00", charge point
        // "01" and serial number "A1".
        doPay(APP_KEY, sum, CHARGE_POINT, orderId);
    }
    
}
