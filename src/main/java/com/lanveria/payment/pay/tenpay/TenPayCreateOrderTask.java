/*
 * Creates a TenPay order on the payment server in the background and returns the token TenPay
 * needs, or null. doInBackground copies fields from the caller's map plus the IMSI into a GET to
 * payment/create on the host from BConstant, then parses the JSON reply. onPreExecute records a
 * createOrder entry, and onPostExecute records finishOrder with the ORDER id that doInBackground
 * saved in the orderId field.
 */
package com.lanveria.payment.pay.tenpay;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.CreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenPayCreateOrderTask extends CreateOrderTask {
    public static final String TAG = TenPayCreateOrderTask.class.getSimpleName();

    public TenPayCreateOrderTask(Context context, LanveriaOrderCreateCallback callback) {
        super(context, callback);
    }

    /**
     * Written on the background thread and read in onPostExecute. It stays "" when the code is not
     * 200 or parsing fails before ORDER is read.
     */
    private String orderId = "";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PayDataUtility.addPayData("createOrder", LanveriaPayProxy.PAY_TYPE_TENPAY + "", "");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        PayDataUtility.addPayData("finishOrder", LanveriaPayProxy.PAY_TYPE_TENPAY + "", orderId);
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        // Only the first map is used; LanveriaPayProxy calls execute with a single map.
        HashMap<String, String> paramMap = params[0];

        String amount = paramMap.get(LanveriaPayProxy.KEY_SUM);
        String siteId = paramMap.get(LanveriaPayProxy.KEY_SITE_ID);
        String appId = paramMap.get(LanveriaPayProxy.KEY_APP_ID);
        // Fixed channel code "33", whatever pmode the caller used.
        String pmode = LanveriaPayProxy.PAY_TYPE_TENPAY + "";
        String ptype = paramMap.get(LanveriaPayProxy.KEY_PRODUCT_TYPE);
        String siteUserId = paramMap.get(LanveriaPayProxy.KEY_SITE_USER_ID);

        String result = null;

        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("sid", siteId);
        parameterMap.put("appid", appId);
        parameterMap.put("sitemid", siteUserId);
        parameterMap.put("pmode", pmode);
        parameterMap.put("amt", amount);
        parameterMap.put("ptype", ptype);
        parameterMap.put("mid", paramMap.get(LanveriaPayProxy.KEY_MID));
        // productId is read by its literal key, not through a LanveriaPayProxy constant.
        parameterMap.put("productId", paramMap.get("productId"));
        parameterMap.put("imsi", BUtility.getImsi(mContext));

        HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext,
                BConstant.getPayApiCnHost(mContext, "payNewHost", paramMap) + "payment/create", parameterMap);
        String orderDataResult = (String) maps.get("result");
        Log.d(TAG, "result = " + orderDataResult);
        try {
            JSONObject returnJsonObject = new JSONObject(orderDataResult);
            // getInt turns the code into a number, and it is compared as text afterwards, so 200
            // becomes "200".
            String code = returnJsonObject.getInt("code") + "";
            Log.d(TAG, "code = " + code);
            // response--code--200 && result--RET--0 表示成功
            if (code.equals("200")) {
                JSONObject resultObject = returnJsonObject.getJSONObject("result");
                int ret = resultObject.getInt("RET");
                // orderId is saved before RET is checked, so a reply with RET other than 0 still
                // records its ORDER in finishOrder even though no token is returned.
                orderId = resultObject.getString("ORDER");
                // getString throws JSONException when TOKENID is missing. The catch then leaves
                // result null, although orderId may already be set.
                String tokenId = resultObject.getString("TOKENID");
                Log.d(TAG, "ret = " + ret);
                Log.d(TAG, "orderId = " + orderId);
                Log.d(TAG, "tokenId = " + tokenId);
                // A token is returned only when both code is 200 and RET is 0. Otherwise the
                // result is null and LanveriaPayProxy skips the payment.
                if (ret == 0) {
                    result = tokenId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
