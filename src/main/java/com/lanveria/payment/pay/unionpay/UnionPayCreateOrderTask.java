/*
 * Runs in the background to ask the payment server to create a UnionPay order, then turns the
 * server's JSON reply into the request XML that the payment plugin takes. onPreExecute records a
 * "createOrder" entry. doInBackground builds the query from the first parameter map, calls
 * payment/create, reads code, RET and the merchant fields, and passes those fields to generateXml.
 * onPostExecute lets the superclass handle the result, then records "finishOrder" with the order
 * id that doInBackground left in the shared order field. The task result is the XML only when code
 * is 200 and RET is 0; in every other case it is null.
 */
package com.lanveria.payment.pay.unionpay;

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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 中国银联支付创建计费点任务类
 * @see com.lanveria.payment.pay.common.CreateOrderTask
 */
public class UnionPayCreateOrderTask extends CreateOrderTask {
    
    /**
     * The log's TAG.
     */
    public static final String TAG = UnionPayCreateOrderTask.class.getSimpleName();

    /**
     * The order id.
     */
    private String order = "";
    
    /**
     * @param context 上下文
     * @param callback 回调接口
     */
    public UnionPayCreateOrderTask(Context context, LanveriaOrderCreateCallback callback) {
        super(context, callback);
    }
    
    /*
     * (non-Javadoc) 
     * @see com.lanveria.payment.pay.common.CreateOrderTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the superclass setup and records the start of order creation, with the
        // UnionPay pay type as a string and an empty order id.
        PayDataUtility.addPayData("createOrder", LanveriaPayProxy.PAY_TYPE_UNION_PAY + "", "");
    }    

    /*
     * (non-Javadoc) 
     * @see com.lanveria.payment.pay.common.CreateOrderTask#onPostExecute(java.lang.String)
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // order holds the ORDER value only if a reply with code 200 reached that field; otherwise
        // it keeps its initial empty string, so "finishOrder" is recorded with "".
        PayDataUtility.addPayData("finishOrder", LanveriaPayProxy.PAY_TYPE_UNION_PAY + "", order);
    }
    
    /*
     * (non-Javadoc) 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        // Only the first map is read, so callers must pass at least one.
        HashMap<String, String> paramMap = params[0];
        String amt = paramMap.get("amt");
        String sid = paramMap.get("sid");
        String appid = paramMap.get("appid");
        // pmode is always the UnionPay type, whatever the caller put in the map.
        String pmode = LanveriaPayProxy.PAY_TYPE_UNION_PAY + "";
        String ptype = paramMap.get("ptype");
        String sitemid = paramMap.get("sitemid");

        String retStr = null;
        
        // Keys that are missing from paramMap are still put here, with null values.
        HashMap<String, String> parameterMap = new HashMap<String, String>(); 
        parameterMap.put("sid", sid);
        parameterMap.put("appid", appid);
        parameterMap.put("sitemid", sitemid);
        parameterMap.put("pmode", pmode);
        parameterMap.put("amt", amt);
        parameterMap.put("ptype", ptype);
        parameterMap.put("mid", paramMap.get("mid"));
        parameterMap.put("productId", paramMap.get("productId"));
        parameterMap.put("imsi", BUtility.getImsi(mContext));
        
        // BConstant picks the host from the "payNewHost" key and paramMap, and "payment/create" is
        // appended directly, so the host value has to end with a slash.
        HashMap<String, Object> maps = BHttpRequest.requestNewGet(mContext, BConstant.getPayApiCnHost(mContext, "payNewHost", paramMap) + "payment/create", parameterMap);
        
        String response = (String) maps.get("result");
        Log.d(TAG, "result = "+ response);
        int code;
        try {
            // The reply is parsed twice: here for code, and again below for the nested "result"
            // object.
            code = new JSONObject(response).getInt("code");
            Log.d(TAG, "code = "+ code);
            
            // Any code other than 200 leaves retStr null and order unchanged.
            if(code == 200) {
                JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                // order is set before RET is checked, so a reply whose RET is not 0 still reports
                // its ORDER in onPostExecute while the task result is null.
                order = jsonObject.getString("ORDER");
                
                // getInt and getString throw JSONException when RET or ORDER is missing, which
                // jumps to the catch and yields null; the merchant fields use optString and fall
                // back to "".
                int ret = jsonObject.getInt("RET");
                String merchantId = jsonObject.optString("merchantId", "");
                String merchantOrderId = jsonObject.optString("merchantOrderId", "");
                String merchantOrderTime = jsonObject.optString("merchantOrderTime", "");
                String sign = jsonObject.optString("sign", "");
                
                // payResultUrl is a single space rather than an empty string, so its element is
                // written with that space as its text.
                String payResultUrl = " ";
                
                Map<String, String> map = new HashMap<String, String>();
                map.put("merchantId", merchantId);
                map.put("merchantOrderId", merchantOrderId);
                map.put("merchantOrderTime", merchantOrderTime);
                map.put("payResultUrl", payResultUrl);
                map.put("sign", sign);
                
                Log.d(TAG, "ret = " + ret);
                Log.d(TAG, "merchantId = " + merchantId);
                Log.d(TAG, "merchantOrderId = " + merchantOrderId);
                Log.d(TAG, "merchantOrderTime = " + merchantOrderTime);
                Log.d(TAG, "payResultUrl = " + payResultUrl);
                // Only the word "sign" is logged, not its value.
                Log.d(TAG, "sign");
                
                // The XML is built even when RET is not 0, and is then discarded.
                String xml = generateXml(map);
                
                // Example: {"code":200,"result":{"ORDER":"A1","RET":0}} returns the XML, with the
                // merchant elements empty; the same reply with "RET":1 returns null while order
                // becomes "A1".
                if (ret==0) {
                    retStr = xml;
                }  else {
                    retStr = null;
                }
            }
            
        } catch (JSONException e) {
            // JSON errors are only printed, and the method returns null.
            e.printStackTrace();
        }

        return retStr;
    }
    
    /**
     * 生成XML
     * @param map 元素名与元素内容
     * @return XML字符串
     */
    private String generateXml(Map<String, String> map) {
        // The upomp root carries the application attribute, and each map entry becomes one child
        // element of it.
        String root = "<upomp application=\"LanchPay.Req\"></upomp>";
        String xmlStr = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            InputStream is =new ByteArrayInputStream(root.getBytes("utf-8"));

            // Parsing the fixed root gives a document whose first child is the upomp element, and
            // the loop appends to it.
            Document doc = dbf.newDocumentBuilder().parse(is);
            is.close();
            
            // The keys come in HashMap iteration order, so the order of the child elements does
            // not follow the order of the puts.
            Iterator<String> i = map.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                Element element = doc.createElement(key);  
                element.setTextContent(map.get(key));
                doc.getFirstChild().appendChild(element); 
            }
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer t = tf.newTransformer();
            // Sets the declared output encoding; the transformer also writes an XML declaration by
            // default.
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc),new StreamResult(bos));
            
            xmlStr = bos.toString();
            // Removes carriage returns, newlines and tabs everywhere, including inside element
            // text, so the result is one line.
            xmlStr = xmlStr.replaceAll("\r|\n|\t", "");
        } catch (Exception e) {
            // On any failure xmlStr stays "", so doInBackground returns an empty string when RET
            // is 0.
            e.printStackTrace();
        }
        
        Log.d(TAG, "xmlStr = " + xmlStr);
        return xmlStr;
    }
}
