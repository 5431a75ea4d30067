/*
 * Reuses the union pay receiving flow but pays through a fresh UnionCreditPay bound to this
 * activity.
 */
package com.lanveria.payment.pay.unioncredit;

import com.lanveria.payment.pay.unionpay.UnionPayResultReceiveActivity;

/**
 * 银联信用卡支付结果接受Activity<br>
 *
 */
public class UnionCreditPayResultReceiveActivity extends UnionPayResultReceiveActivity {

    public static final String TAG = UnionCreditPayResultReceiveActivity.class.getSimpleName();

    @Override
    protected void pay() {
        UnionCreditPay.newInstance(this).doPay(mXml);
    }
}
