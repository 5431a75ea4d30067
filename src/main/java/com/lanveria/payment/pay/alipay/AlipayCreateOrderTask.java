/*
 * Creates the order on the server for the Alipay channel. doInBackground maps the caller's
 * parameters to the server's field names and GETs "<host>payment/create". It returns ORDERINFO
 * only when code is 200 and RET is 0; otherwise it returns null. onPreExecute and onPostExecute
 * record "createOrder" and "finishOrder" statistics events around the request, and the second
 * event carries the order id read in the background.
 */
package com.lanveria.payment.pay.alipay;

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

/**
 * Creates the Alipay order on the server in the background and returns its order info string, or
 * null on any failure.
 */
public class AlipayCreateOrderTask extends CreateOrderTask {
    public static final String TAG = AlipayCreateOrderTask.class.getSimpleName();

    /**
     * Set in doInBackground and read by onPostExecute. It stays "" when the response has no usable
     * ORDER.
     */
    private String orderId = "";

    public AlipayCreateOrderTask(Context context, LanveriaOrderCreateCallback callback) {
        super(context, callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PayDataUtility.addPayData("createOrder", LanveriaPayProxy.PAY_TYPE_ALIPAY + "", "");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        PayDataUtility.addPayData("finishOrder", LanveriaPayProxy.PAY_TYPE_ALIPAY + "", orderId);
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        // Only the first map is used. Calling execute with no map throws here.
        HashMap<String, String> paramMap = params[0];

        HashMap<String, String> parameterMap = new HashMap<String, String>();
        // A missing key sends an empty value, because BHttpRequest encodes null as "".
        parameterMap.put("sid", paramMap.get(LanveriaPayProxy.KEY_SITE_ID));
        parameterMap.put("appid", paramMap.get(LanveriaPayProxy.KEY_APP_ID));
        parameterMap.put("sitemid", paramMap.get(LanveriaPayProxy.KEY_SITE_USER_ID));
        parameterMap.put("pmode", LanveriaPayProxy.PAY_TYPE_ALIPAY + "");
        parameterMap.put("amt", paramMap.get(LanveriaPayProxy.KEY_SUM));
        parameterMap.put("ptype", paramMap.get(LanveriaPayProxy.KEY_PRODUCT_TYPE));
        parameterMap.put("mid", paramMap.get(LanveriaPayProxy.KEY_MID));
        parameterMap.put("productId", paramMap.get("productId"));
        // getImsi can return null, which is then sent as an empty "imsi".
        parameterMap.put("imsi", BUtility.getImsi(mContext));

        HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext,
                BConstant.getPayApiCnHost(mContext, "payNewHost", paramMap) + "payment/create", parameterMap);
        // After a connection failure the result is "". new JSONObject("") then throws
        // JSONException, so the method returns null.
        String orderDataResult = (String) maps.get("result");
        Log.d(TAG, "result = " + orderDataResult);
        String result = null;
        try {
            JSONObject returnJsonObject = new JSONObject(orderDataResult);
            // response--code--200 && result--RET--0 表示成功
            if (returnJsonObject.getInt("code") == 200) {
                JSONObject resultObject = returnJsonObject.getJSONObject("result");
                // orderId is taken before RET is checked, so the finishOrder event names the order
                // even when creation fails. For example,
                // {"code":200,"result":{"ORDER":"A1","RET":1}} gives orderId "A1" and a null
                // result.
                orderId = resultObject.getString("ORDER");
                if (resultObject.getInt("RET") == 0) {
                    result = resultObject.getString("ORDERINFO");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
