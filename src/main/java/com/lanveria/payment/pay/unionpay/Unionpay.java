/*
 * Wraps the launch of the UnionPay plugin's LoadingActivity and the parsing of its result. Both
 * doPay overloads end in startPay: one takes ready XML, the other takes five merchant fields that
 * the nested UnionPayUtil turns into an upomp request. startPay bundles the XML, a credit-card
 * flag and the name of UnionPayResultReceiveActivity into the launch. checkResult parses a
 * returned "xml" extra into five fields and calls the OnResultListener's onSuccess when respCode
 * is "0000", or onFailed otherwise. One static instance is shared through getInstance and
 * newInstance, and a static flag gates the debug toasts and logs.
 */
package com.lanveria.payment.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralsadex.hyt.unionpay.plugin.activity.LoadingActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 中国银联支付的接口封装入口类。
 */
public class Unionpay {
    /** The log's TAG. */
    private static final String TAG = Unionpay.class.getSimpleName();

    /** 正式商户号 */
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    
    /** 单例模式 */
    private static Unionpay mUnionpay = null;
    
    /** Toast/LOG标签模式 */
    private static boolean isDebugMode = false;
    
    /** 所处的Activity */
    protected Activity mActivity;
    
    /** 用于根据支付结果做进一步业务处理的接口 */
    private OnResultListener mListener = null;
    
    /**
     * 设置/取消Toast/LOG标签。
     * @param state <code>true</code>则显示标签应用到开发模式，<code>false</code>则取消标签应用于发布模式
     */
    public static void setDebugMode(boolean state) {
        // The flag is static, so it applies to every instance at once.
        isDebugMode = state;
    }
    
    /**
     * 类Toast信息提示。 
     * <br>区别在于只有在Debug模式下才有显示
     * @param str 提示内容
     */
    protected void debugToast(String str) {
        if (isDebugMode) {
            // A null or empty message is shown as "".
            Toast.makeText(mActivity, TextUtils.isEmpty(str)?"":str, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     *  类LOG信息提示。
     * <br>区别在于只有在Debug模式下才有显示
     * @param str 日志内容
     */
    protected void debugLog(String str) {
        if (isDebugMode) {
            Log.i(TAG, TextUtils.isEmpty(str)?"":str);
        }
    }
    
    /**
     * 获取唯一激活银联支付接口封装类对象的方法，已有的对象改用本次的Activity。
     * @param activity 主调用的Activity
     * @return 激活银联支付接口封装类{@link Unionpay}对象
     */
    public static Unionpay getInstance(Activity activity) {
        // Reuses the existing instance but always rebinds it to the given activity, so launches
        // and toasts use the latest caller's activity, and a listener set earlier is kept.
        if (mUnionpay==null) {
            mUnionpay = new Unionpay(activity);
        }
        mUnionpay.mActivity = activity;
        return mUnionpay;
    }
    
    /**
     * 每次都生成{@link Unionpay}类对象的实例。
     * @param activity 主调用的Activity
     * @return 每次都新生成的激活银联支付接口封装类{@link Unionpay}对象
     */
    public static Unionpay newInstance(Activity activity) {
        // Replaces the shared instance on every call, which drops any listener set on the previous
        // one; later getInstance calls return this new object.
        mUnionpay = new Unionpay(activity);
        return mUnionpay;
    }
    
    /**
     * 隐藏后的构造函数，只允许内部构建。
     * @param activity 主调用的Activity
     */
    protected Unionpay(Activity activity) {
    	// mListener starts null, so checkResult notifies no one until setOnResultListener is
    	// called.
    	mActivity = activity;
    }
    
    /**
     * 开始银联支付，目的是启动银联插件的加载Activity
     * @param xml 进行银联支付请求的XML内容
     */
    protected void startPay(String xml) {
    	Intent i = new Intent(mActivity, LoadingActivity.class);
		Bundle data = new Bundle();
		data.putString("xml", xml);
		// The flag is always "0".
		String isCreditCard = "0";
		data.putString("isCreditCard", isCreditCard);
		Log.d(TAG, "isCreditCard set " + isCreditCard);
		// 完整的包含包名的银联返回Activity名
		String activityName = UnionPayResultReceiveActivity.class.getCanonicalName();
		Log.d(TAG, "activityName = " + activityName);
		debugLog("activityName = " + activityName);
		// UnionPayResultReceiveActivity's onResume reads its reply from the same "xml" key used
		// above.
		data.putString("ActivityName", activityName);
		i.putExtras(data);
		// mActivity is an Activity, so the plugin starts in the caller's task.
		mActivity.startActivity(i);
    }
    
    /**
     * 执行激活银联支付核心方法
     * @param xml 进行银联支付请求的XML内容
     */
    public void doPay(String xml) {
		// The XML is logged only in debug mode.
		debugLog("xml == " + xml);
		startPay(xml);
	}
    
    /**
     * 进行发送银联请求内容并激活银联支付的方法。
     * @param merchantId 商户号
     * @param merchantOrderId 商户订单号
     * @param merchantOrderTime 商户订单时间
     * @param payResultUrl 支付结果跳转URL
     * @param sign 签名
     */
    public void doPay(String merchantId, String merchantOrderId, String merchantOrderTime, String payResultUrl, String sign) {
        // A null or empty payResultUrl is stored as ""; the other fields are used as given.
        String xml = UnionPayUtil.getMessage(merchantId, merchantOrderId, merchantOrderTime, payResultUrl, sign);
        startPay(xml);
    }
    
    /**
     * 检查银联支付返回结果并通知监听器的方法。
     * @param data 可以收到回调信息的Intent
     */
    public void checkResult(Intent data) {
        // A null intent is ignored.
        if (data!=null) {
            try {
                Bundle b = data.getExtras();
                
                // A missing or empty "xml" extra calls no listener; a null Bundle throws inside
                // the try and is only printed.
                if (b.getString("xml")!=null&&b.getString("xml").length()>0) {
                    String res = b.getString("xml");
                    debugLog("Unionpay Return XML: " + res);
                    // Every field is null when merchantId is missing or empty, so such a reply
                    // always ends in onFailed.
                    String[] resultFields = UnionPayUtil.strParseXML(res);
                    // Example: a reply with merchantId "M" and respCode "0000" calls
                    // onSuccess("M", null, null, "0000", null) when the other elements are absent.
                    if ("0000".equals(resultFields[3])) {
                        if (mListener != null) {
                            mListener.onSuccess(resultFields[0], resultFields[1], resultFields[2], resultFields[3], resultFields[4]) ;
                        }
                    } else if (mListener != null) {
                        mListener.onFailed(resultFields[0], resultFields[1], resultFields[2], resultFields[3], resultFields[4]);
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed, and no listener is called.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 根据业务逻辑处理而设置的判断支付结果的回调监听器。
     * @param listener 根据业务逻辑处理而设置的判断支付结果的回调监听器
     */
    public void setOnResultListener(OnResultListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared this way.
        if (listener != null) {
            mListener = listener;
        }
    }
    
    /**
     *  根据第三者业务逻辑处理而设置的判断支付结果的回调监听器。
     */
    public interface OnResultListener {
        public void onSuccess(String merchantId, String merchantOrderId, String merchantOrderTime, String respCode, String respDesc);
        
        public void onFailed(String merchantId, String merchantOrderId, String merchantOrderTime, String respCode, String respDesc);
    }
    
    /**
     * 进行自我扩展时处理的一些数据转换工具方法。 
     */
    private static class UnionPayUtil {
        
        /** 采用字符集 */
        private static final String ENCODING = "utf-8";
        
        /**
         * 按规定格式生成交易请求XML报文。
         * @param pars 表序集合
         * @return xml字符串
         */
        public static String getMessage(Map<String, String> pars) {
            // Uses the same upomp root that UnionPayCreateOrderTask.generateXml builds.
            String root = "<upomp application=\"LanchPay.Req\"></upomp>";
            Document doc = stringConvertXML(root);
            
            Iterator<String> i = pars.keySet().iterator();
            while(i.hasNext()) {
                String key = i.next();
                // An element is created only if none with that tag exists yet, so each distinct
                // key gets one child of the root.
                if(doc.getElementsByTagName(key).getLength() == 0) {
                    Element element = doc.createElement(key);  
                    doc.getFirstChild().appendChild(element); 
                }
                // item(0) is the first element with that tag anywhere in the document, and its
                // text is replaced with the value.
                doc.getElementsByTagName(key).item(0).setTextContent(pars.get(key));
            }
            
            // Removes carriage returns, newlines and tabs, giving a one-line message.
            return xmlConvertString(doc).replaceAll("\r|\n|\t", "");
        }
        
        /**
         * 按规定格式生成交易请求XML报文的工具方法。
         * @param merchantId 商户号
         * @param merchantOrderId 商户订单号
         * @param merchantOrderTime 商户订单时间
         * @param payResultUrl 支付结果跳转URL
         * @param sign 签名
         * @return xml字符串
         */
        public static String getMessage(String merchantId, String merchantOrderId, String merchantOrderTime, String payResultUrl, String sign) {
            Map<String, String> pars = new HashMap<String, String>();
            pars.put("merchantId", merchantId);
            pars.put("merchantOrderId", merchantOrderId);
            pars.put("merchantOrderTime", merchantOrderTime);
            pars.put("payResultUrl", TextUtils.isEmpty(payResultUrl)?"":payResultUrl);
            pars.put("sign", sign);
            
            return getMessage(pars);
        }
        
        /**
         * to xml document.
         * @param xml the xml document string.
         * @return the Document object.
         */
        public static Document stringConvertXML(String xml) {
            // Parses the string as is, with no prefix.
            return stringConvertXML(xml, "");
        }
        
        /**
         * to xml document.
         * @param xml the xml document string.
         * @param head the xml head.
         * @return the Document object.
         */
        public static Document stringConvertXML(String xml, String head) {
            // head is placed verbatim before the XML, for example an XML declaration.
            StringBuilder sXML = new StringBuilder(head);
            sXML.append(xml);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Document doc = null;
            try {
                // The string is encoded as ENCODING before parsing; any failure is printed and the
                // method returns null.
                InputStream is =new ByteArrayInputStream(sXML.toString().getBytes(ENCODING));
                doc = dbf.newDocumentBuilder().parse(is);
                is.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            return doc;
        }
        
        /**
         * xml document convert string.
         * @param doc the xml document.
         * @return string.
         */
        public static String xmlConvertString(Document doc) {
            String xml = null;
            try {
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, ENCODING);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                t.transform(new DOMSource(doc),new StreamResult(bos));
                xml = bos.toString();
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            // Returns null when the transform fails.
            return xml;
        }
        
        /**
         * 支付返回结果处理
         * @param  xml 支付结果xml数据
         * @return resultFields[0] merchantId,    resultFields[1] merchantOrderId
         *         resultFields[2] merchantOrderTime,  resultFields[3] respCode
         *         resultFields[4] respDesc
         *         
         */
        public static String[] strParseXML(String xml) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
            try {
                // With DOCTYPE declarations turned off, parse rejects any document that contains
                // one; a parser that lacks the feature keeps its defaults.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
            DocumentBuilder builder = null;
            // Indexes 0 to 4 hold merchantId, merchantOrderId, merchantOrderTime, respCode and
            // respDesc, and each stays null until found.
            String[] resultFields = new String[5];
            try{  
                builder = factory.newDocumentBuilder();  
            } catch (ParserConfigurationException e) {  
                e.printStackTrace();  
            }  
            Document doc = null;
            try{  
                doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            }catch (SAXException e){  
                e.printStackTrace();  
            } catch (IOException e){  
                e.printStackTrace();  
            }  
            // The other fields are read only when merchantId exists with a first child whose value
            // is non-empty; each value comes from the first child node alone, not from all of the
            // element's text.
            if (doc.getElementsByTagName("merchantId").getLength() > 0 && doc.getElementsByTagName("merchantId").item(0).getFirstChild()!= null) {   
                resultFields[0] = doc.getElementsByTagName("merchantId")   
                .item(0).getFirstChild().getNodeValue(); 
                if (!resultFields[0].equals("")){ 
                    if (doc.getElementsByTagName("merchantOrderId").getLength() > 0 && doc.getElementsByTagName("merchantOrderId").item(0).getFirstChild() != null){
                        resultFields[1] = doc.getElementsByTagName("merchantOrderId")   
                        .item(0).getFirstChild().getNodeValue();                   
                    }
                    
                    if(doc.getElementsByTagName("merchantOrderTime").getLength() > 0 && doc.getElementsByTagName("merchantOrderTime").item(0).getFirstChild() != null){
                        resultFields[2] = doc.getElementsByTagName("merchantOrderTime")   
                        .item(0).getFirstChild().getNodeValue();                      
                    }
                    
                    if (doc.getElementsByTagName("respCode").getLength() > 0 && doc.getElementsByTagName("respCode").item(0).getFirstChild() != null){
                        resultFields[3] = doc.getElementsByTagName("respCode")   
                        .item(0).getFirstChild().getNodeValue();                               
                    }
                    
                    if (doc.getElementsByTagName("respDesc").getLength() > 0 && doc.getElementsByTagName("respDesc").item(0).getFirstChild() != null){
                        resultFields[4] = doc.getElementsByTagName("respDesc")   
                        .item(0).getFirstChild().getNodeValue();    
                    }
                }
            }
            
            // Example: <upomp><merchantId>M</merchantId><respCode>0000</respCode></upomp> yields
            // {"M", null, null, "0000", null}.
            return resultFields;
        }
    }
}
