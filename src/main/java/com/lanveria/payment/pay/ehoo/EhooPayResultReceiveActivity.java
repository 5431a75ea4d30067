/*
 * Hosts one Ehoo payment. It is started with an order id and sum, at once launches the Ehoo screen
 * through a fresh EhooPay bound to itself, and reports the outcome through the static
 * sLanveriaPayResultCallback before finishing. EhooPayWrapper sets that field before starting the
 * activity, so the two share it.
 */
package com.lanveria.payment.pay.ehoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;

public class EhooPayResultReceiveActivity extends Activity {
    
    public  static final String TAG                 = EhooPayResultReceiveActivity.class.getSimpleName();

    public static final String EXTRA_TAG_ORDER_ID   = "order_id";
    public static final String EXTRA_TAG_SUM        = "sum";

    /**
     * Static, so the wrapper can hand over the callback without putting it in the Intent; it stays
     * set after this activity finishes.
     */
    public static LanveriaPayResultCallback sLanveriaPayResultCallback;
    
    private String mOrderId;
    private String mSum;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra(EXTRA_TAG_ORDER_ID);
        mSum = intent.getStringExtra(EXTRA_TAG_SUM);

        // newInstance binds the payment to this activity, so the Ehoo result comes back to this
        // activity's onActivityResult.
        EhooPay.newInstance(this).doLanveriaPayment(mOrderId, mSum);
    }

    /**
     * 接收到交易结果信息，处理结果 此处为检测是否成功，并调用BoyaaPayment处理结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "in onActivityResult");
        
        // Without a callback, the result is only recorded as a "reback" entry and its code is not
        // examined.
        if (null == sLanveriaPayResultCallback) {
            PayDataUtility.addPayData("reback", "", "");
            finish();
        } else {
            // 没有返回数据时按失败处理
            String payResultCode = data == null ? null : data.getStringExtra("resultCode");
            // The request code is not checked: any result reaching here is treated as the Ehoo
            // outcome. "0000" sets ptype "1" and reports success. "1111" sets "2", and anything
            // else, including no data, sets "3"; both of these report STATUS_FAILURE.
            if("0000".equals(payResultCode)){
                PayDataUtility.setPtype("1");
                sLanveriaPayResultCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
            } else if("1111".equals(payResultCode)){
                PayDataUtility.setPtype("2");
                sLanveriaPayResultCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
            } else {
                PayDataUtility.setPtype("3");
                sLanveriaPayResultCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
            }
            finish();
        }

    }
}
