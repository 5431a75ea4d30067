/*
 * Adapts Ehoo payment to LanveriaPayable. It parks the caller's callback in
 * EhooPayResultReceiveActivity and starts that activity with the amount and order number taken
 * from the parameter map.
 */
package com.lanveria.payment.pay.ehoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

public class EhooPayWrapper implements LanveriaPayable {
    
    public  static final String TAG = EhooPayWrapper.class.getSimpleName();
    
    private Context mContext;

    public EhooPayWrapper(Context context) {
        mContext = context;
    }

    @Override
    public void doLanveriaPayment(String orderId, String ext, HashMap<String, String> paramMap,
            LanveriaPayResultCallback callback) {
        // Stored before the activity starts, because the activity reads it when the result
        // arrives; a later payment overwrites it.
        EhooPayResultReceiveActivity.sLanveriaPayResultCallback = callback;
        
        String sum = BUtility.getResult(paramMap, "amt");
        // The order number sent on comes from the map's "order" entry and the sum from "amt"; the
        // orderId and ext arguments are not read.
        String orderNumber = BUtility.getResult(paramMap, "order");
        
        // mContext is cast to Activity to start this for a result, so a non-Activity context
        // throws ClassCastException.
        Intent intent = new Intent(mContext, EhooPayResultReceiveActivity.class);
        intent.putExtra(EhooPayResultReceiveActivity.EXTRA_TAG_ORDER_ID, orderNumber);
        intent.putExtra(EhooPayResultReceiveActivity.EXTRA_TAG_SUM, sum);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }
}
