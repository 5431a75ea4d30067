/*
 * Credit-card variant of Unionpay. It keeps one shared instance and overrides startPay to launch
 * the plugin's LoadingActivity with the order XML and a credit-card flag. getInstance reuses the
 * instance but rebinds it to the caller's activity, while newInstance always replaces it.
 */
package com.lanveria.payment.pay.unioncredit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.payment.pay.unionpay.UnionPayResultReceiveActivity;
import com.lanveria.payment.pay.unionpay.Unionpay;
import com.ralsadex.hyt.unionpay.plugin.activity.LoadingActivity;

/**
 * 银联信用卡支付<br>
 *
 */
public class UnionCreditPay extends Unionpay {

    public static final String TAG = UnionCreditPay.class.getSimpleName();

    private static UnionCreditPay sUnionCreditPay = null;

    protected UnionCreditPay(Activity activity) {
        super(activity);
    }

    /**
     * 获取UnionCreditPay对象实例<br>
     * 如果不存在将创建一个新的，已有的改用本次的Activity
     *
     * @param activity 支付Activity
     * @return Unionpay支付对象实例
     */
    public static Unionpay getInstance(Activity activity) {
        if (null == sUnionCreditPay) {
            sUnionCreditPay = new UnionCreditPay(activity);
        }
        // Rebinding on every call makes startPay launch from the activity passed most recently,
        // not the one the instance was created with.
        sUnionCreditPay.mActivity = activity;

        return sUnionCreditPay;
    }

    /**
     * 新建UnionCreditPay对象实例<br>
     * 如果已经存在之前的对象实例将被替换
     *
     * @param activity 支付Activity
     * @return Unionpay支付对象实例
     */
    public static Unionpay newInstance(Activity activity) {
        sUnionCreditPay = new UnionCreditPay(activity);

        return sUnionCreditPay;
    }

    @Override
    protected void startPay(String xml) {
        Intent intent = new Intent(mActivity, LoadingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("xml", xml);
        // The flag is passed as the string "1", not as a boolean extra.
        String isCreditCard = "1";
        bundle.putString("isCreditCard", isCreditCard);
        Log.d(TAG, "isCreditCard set " + isCreditCard);

        // The plugin is given the name of the base UnionPayResultReceiveActivity, not
        // UnionCreditPayResultReceiveActivity.
        String activityName = UnionPayResultReceiveActivity.class.getCanonicalName();
        Log.d(TAG, "activityName = " + activityName);
        debugLog("activityName = " + activityName);
        bundle.putString("ActivityName", activityName);
        intent.putExtras(bundle);

        // This uses startActivity rather than startActivityForResult, so mActivity's
        // onActivityResult does not receive the plugin's outcome.
        mActivity.startActivity(intent);

    }
}
