/*
 * Receives a payment request but only logs it: the constructor logs gameId, and doLanveriaPayment
 * keeps the callback in a static field, reads chargeID, order, payTip and desc for a debug line,
 * and parses amt.
 */
package com.lanveria.payment.pay.yo;

import android.content.Context;

import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

public class YoPay {
    
    /**
     * Static, so the callback passed in the latest call to any instance is the one kept.
     */
    public static LanveriaPayResultCallback sLanveriaPayResultCallback;

    public YoPay(Context context, HashMap<String, String> parameterMap) {
        System.out.println("init ---- ");
        BDebug.d("YoPay", "gameId " + parameterMap.get("gameId"));
    }

    public void doLanveriaPayment(Context context, HashMap<String, String> parameter,
            LanveriaPayResultCallback lanveriaPayResultCallback) {
        System.out.println("doLanveriaPayment ---- "+ parameter.get("gameId"));
        sLanveriaPayResultCallback = lanveriaPayResultCallback;
        String chargeID = BUtility.getResult(parameter, "chargeID");
        String orderID = BUtility.getResult(parameter, "order");
        String payTip = BUtility.getResult(parameter, "payTip");
        String desc = BUtility.getResult(parameter, "desc");
        BDebug.d("YoPay", "chargeID " + chargeID + "   payTip " + payTip + "  order " + orderID + " desc " + desc);
        // An amt that is not a numeric string makes parseFloat throw here.
        float amt = Float.parseFloat(BUtility.getResult(parameter, "amt"));
    }
}
