/*
 * Starts a payment by handing the parameter map to TianYiKongJianResultReceiveActivity, which
 * opens the store SDK screen and reports the outcome. The callback is stored in that activity's
 * static field before the launch, so the activity can reach it once the SDK returns.
 */
package com.lanveria.payment.pay.tianyikongjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

public class TianYiKongJian implements LanveriaPayable {

    public static final String TAG = TianYiKongJian.class.getSimpleName();

    /** 上下文环境 **/
    private Context mContext;

    /**
     * context must be an Activity, because doLanveriaPayment casts it to call startActivityForResult.
     */
    public TianYiKongJian(Context context) {
        mContext = context;
    }

    @Override
    public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {

        // This is set before startActivityForResult, so the callback is already in place when the
        // receiving activity gets a result. A second payment started before the first returns
        // replaces it.
        TianYiKongJianResultReceiveActivity.sLanveriaPayResultCallback = callback;

        Intent resultReceiveIntent = new Intent(mContext, TianYiKongJianResultReceiveActivity.class);
        String appid = BUtility.getResult(paramMap, "appid");
        String siteId = BUtility.getResult(paramMap, "sid");
        String orderNumber = BUtility.getResult(paramMap, "order");

        // channelId stays empty when the key is absent or mapped to null. The receiving activity
        // then turns an empty value into "0".
        String channelId = "";
        if(paramMap.containsKey("channelId")){
            channelId = paramMap.get("channelId");
            if(channelId == null){
                channelId = "";
            }
        }

        String appTianyiId = BUtility.getResult(paramMap, "APPID");
        String appSecret = BUtility.getResult(paramMap, "APSECRET");

        String appCode = BUtility.getResult(paramMap, "appCode");

        BDebug.d("TianYiKongJian", "appTianyiId:" + appTianyiId + "    appCode:" + appCode);

        // The receiving activity reads these extras back by key. Only orderId, channelId, appCode,
        // desc and amt are read there, so renaming one of those keys breaks the hand-off.
        resultReceiveIntent.putExtra("appid", appid);
        resultReceiveIntent.putExtra("siteId", siteId);
        resultReceiveIntent.putExtra("orderId", orderNumber);
        resultReceiveIntent.putExtra("channelId", channelId);
        resultReceiveIntent.putExtra("desc", paramMap.get("desc"));
        resultReceiveIntent.putExtra("amt", paramMap.get("amt"));
        resultReceiveIntent.putExtra("appTianyiId", appTianyiId);
        resultReceiveIntent.putExtra("appSecret", appSecret);
        resultReceiveIntent.putExtra("appCode", appCode);
        ((Activity) mContext).startActivityForResult(resultReceiveIntent, 0);

    }
}
