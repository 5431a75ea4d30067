/*
 * Creates a credit-card union pay order in the background. doInBackground sends selected caller
 * parameters with pmode "20" to the payment/create endpoint, reads the JSON reply and turns the
 * merchant fields into an XML request string. That string, or null when any step fails, is the
 * task result handed to the base class's onPostExecute. The order number parsed in the background
 * is kept in a field so onPostExecute can record it.
 */
package com.lanveria.payment.pay.unioncredit;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.CreateOrderTask;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 创建银联信用卡支付定单异步任务<br>
 *
 */
public class UnionCreditPayCreateOrderTask extends CreateOrderTask {

    public static final String TAG = UnionCreditPayCreateOrderTask.class.getSimpleName();

    /**
     * doInBackground writes this on the worker thread and onPostExecute reads it afterwards on the
     * main thread. It stays empty when the reply has no code 200.
     */
    private String order = "";  //生成的定单号

    public UnionCreditPayCreateOrderTask(Context context, LanveriaOrderCreateCallback orderCreateCallback) {
        super(context, orderCreateCallback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Creation is logged under PAY_TYPE_UNION_CREDIT_PAY before the request. onPostExecute logs
        // completion under the same code with the order number.
        PayDataUtility.addPayData("createOrder", LanveriaPayProxy.PAY_TYPE_UNION_CREDIT_PAY + "", "");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        PayDataUtility.addPayData("finishOrder", LanveriaPayProxy.PAY_TYPE_UNION_CREDIT_PAY + "", order);
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        // Only the first map is read. Its sid, appid, sitemid, amt, ptype, mid and productId are
        // copied into a new request map, so no other caller keys are sent.
        HashMap<String, String> paramMap = params[0];

        String amt = paramMap.get("amt");
        String sid = paramMap.get("sid");
        String appid = paramMap.get("appid");
        // This value is fixed for this task; unlike the other fields it does not come from the
        // caller's map.
        String pmode = "20"; //银联信用卡支付
        String ptype = paramMap.get("ptype");
        String sitemid = paramMap.get("sitemid");
        String retXml = null;

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("sid", sid);
        param.put("appid", appid);
        param.put("sitemid", sitemid);

        param.put("pmode", pmode);
        param.put("amt", amt);
        param.put("ptype", ptype);
        param.put("mid", paramMap.get("mid"));
        param.put("productId", paramMap.get("productId"));
        // The IMSI is read from the device rather than from the caller's map.
        param.put("imsi", BUtility.getImsi(mContext));

        HashMap<String, Object> retMap = BHttpRequest.requestNewGet(mContext,
                BConstant.getPayApiCnHost(mContext, "payNewHost", paramMap) + "payment/create",
                param);

        // The raw response text is expected under "result". A JSON parse failure is caught below
        // and leaves the return value null.
        String result = (String) retMap.get("result");

        Log.d(TAG, "result = " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            Log.d(TAG, "code = " + code); // 200创建成功

            // Any code other than 200 leaves retXml null and order empty.
            if (code == 200) {
                jsonObject = jsonObject.getJSONObject("result");

                order = jsonObject.getString("ORDER");
                int ret = jsonObject.getInt("RET");
                String merchantId = jsonObject.optString("merchantId", "");
                String merchantOrderId = jsonObject.optString("merchantOrderId", "");
                String merchantOrderTime = jsonObject.optString("merchantOrderTime", "");
                String sign = jsonObject.optString("sign", "");
                // This is a single space rather than an empty string, so the payResultUrl element
                // is written with a space as its text.
                String payResultUrl = " ";

                Map<String, String> xmlData = new HashMap<String, String>();
                xmlData.put("merchantId", merchantId);
                xmlData.put("merchantOrderId", merchantOrderId);
                xmlData.put("merchantOrderTime", merchantOrderTime);
                xmlData.put("payResultUrl", payResultUrl);
                xmlData.put("sign", sign);

                Log.d(TAG, "ret = " + ret);
                Log.d(TAG, "merchantId = " + merchantId);
                Log.d(TAG, "merchantOrderId = " + merchantOrderId);
                Log.d(TAG, "merchantOrderTime = " + merchantOrderTime);
                Log.d(TAG, "payResultUrl = " + payResultUrl);
                Log.d(TAG, "sign");

                // The XML is built before RET is checked. For example, RET 0 keeps it, while RET 1
                // returns null even though order is already set, so finishOrder still logs that
                // order number.
                retXml = generateXml(xmlData);

                if (0 != ret) {
                    retXml = null;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retXml;
    }


    // 生成xml
    private String generateXml(Map<String, String> xmlData) {
        // Parses this fixed root element, appends one child per map entry with the value as its
        // text, then serialises the document as UTF-8. Child order follows HashMap iteration, not
        // insertion order. An exception before the serialised text is stored is printed and leaves
        // the result as an empty string.
        String root = "<upomp application=\"LanchPay.Req\"></upomp>";
        String xmlStr = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            InputStream is = new ByteArrayInputStream(
                    root.getBytes("utf-8"));
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(is);

            is.close();

            Iterator<String> i = xmlData.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                Element element = doc.createElement(key);
                element.setTextContent(xmlData.get(key));
                // The first child is the upomp root, because the parsed document has no other
                // top-level node.
                doc.getFirstChild().appendChild(element);
            }

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            t.setOutputProperty("encoding", "utf-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(bos));
            xmlStr = bos.toString();
            // Carriage returns, newlines and tabs are stripped, so the caller gets a single-line
            // string.
            xmlStr = xmlStr.replaceAll("\r|\n|\t", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "xmlStr = " + xmlStr);

        return xmlStr;
    }
}
