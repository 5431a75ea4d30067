/*
 * An activity that launches the UnionPay plugin with the request XML and later receives the
 * plugin's result XML, reporting success or failure. UnionPayWrapper sets the static callback and
 * starts this activity with the request under EXTRA_TAG_XML, and onCreate copies the extras into
 * fields. On each onResume the "xml" extra decides the branch: if it is absent or equal to the
 * stored request, pay() launches the plugin; otherwise respCode is read and the outcome is
 * reported. onNewIntent swaps in the newest intent so that onResume reads it, and every onResume
 * ends by finishing the activity.
 */
package com.lanveria.payment.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 中国银联支付结果接受Activity类。
 */
public class UnionPayResultReceiveActivity extends Activity {

    /**
     * The log's TAG.
     */
    public static final String TAG = UnionPayResultReceiveActivity.class.getSimpleName();
    
    /**
     * 应用AppId的key
     */
    public static final String EXTRA_TAG_APP_ID = "app_id";
    
    /**
     * 用户ID标记
     */
    public static final String EXTRA_TAG_SITE_USER_ID = "site_user_id";
    
    /**
     * 交易金额的key
     */
    public static final String EXTRA_TAG_SUM = "sum";
    
    /**
     * 计费点编号
     */
    public static final String EXTRA_TAG_PRODUCT_ID = "product_id";
    
    /**
     * 计费点内容名
     */
    public static final String EXTRA_TAG_PRODUCT_NAME = "product_name";
    
    
    /**
     * 完整的XML内容
     */
    public static final String EXTRA_TAG_XML = "union_xml";
    
    /**
     * 结果通知回调接口对象
     */
    public static LanveriaPayResultCallback sLanveriaPayResultCallback;
    
    /**
     * 交易金额
     */
    protected String mSum;
    
    /**
     * App ID
     */
    protected String mAppId;
    
    /**
     * User ID
     */
    protected String mSiteUserId;
    
    /**
     * 计费点编号
     */
    protected String mProductId;
    
    /**
     * 计费点内容名
     */
    protected String mProductName;
   
    /**
     * 完整的XML内容.
     */
    protected String mXml;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mAppId = intent.getStringExtra(EXTRA_TAG_APP_ID);
        mSiteUserId = intent.getStringExtra(EXTRA_TAG_SITE_USER_ID);
        mSum = intent.getStringExtra(EXTRA_TAG_SUM);
        mProductId = intent.getStringExtra(EXTRA_TAG_PRODUCT_ID);
        mProductName = intent.getStringExtra(EXTRA_TAG_PRODUCT_NAME);
        // mXml is the request XML, and onResume compares the incoming "xml" extra against it to
        // tell a fresh launch from a returned result.
        mXml = intent.getStringExtra(EXTRA_TAG_XML);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When UnionPayWrapper starts this activity, the request sits under "union_xml" and not
        // "xml", so result is null and the else branch pays.
        Bundle b = getIntent().getExtras();
        String result = b.getString("xml");

        Log.d(TAG, "response = " + result);
        ////////////////////////////////////////////////////
        //-- pay result response is not null, then exec callback,
        //-- else
        //-- pay result response is null, then doPay
        //////////////////////////////////////////////////// 
        if (result!=null && !result.equals(mXml)) {
            
            Document doc = generateDocFromXml(result);
            
            // a result without a respCode text counts as failed
            Node respCode = doc.getElementsByTagName("respCode").item(0);
            // item(0) is null when there is no respCode element; otherwise getTextContent joins
            // all text inside its first occurrence.
            String responseCode = respCode == null ? null : respCode.getTextContent();
            
            Log.d(TAG, "responseCode = "+responseCode);
            // Only the exact string "0000" counts as success; any other code, or none, takes the
            // failure branch.
            if ("0000".equals(responseCode)) {
                // When a callback is set, it is notified; otherwise the outcome goes to
                // PayDataUtility, with ptype set to "1" for success or "2" for failure before the
                // "reback" entry is added.
                if (sLanveriaPayResultCallback!=null) {
                    // The callback is static and is not cleared here, so it stays set across
                    // instances until UnionPayWrapper replaces it.
                    sLanveriaPayResultCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
                } else {
                    PayDataUtility.setPtype("1");
                    PayDataUtility.addPayData("reback", "", "");
                }
            } else {
                if (sLanveriaPayResultCallback!=null) {
                    sLanveriaPayResultCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
                } else {
                    PayDataUtility.setPtype("2");
                    PayDataUtility.addPayData("reback", "", "");
                }
            }
            
            finish();
        } else {
            pay();
        }
        
        // On the pay path the activity closes right after launching the plugin, so the result has
        // to come back as a new intent to this class, whose name startPay passes to the plugin.
        finish();
    }
    
    /**
     * 触发进行银联支付。
     */
    protected void pay() {
        // newInstance replaces the shared Unionpay instance with one bound to this activity.
        Unionpay unionpay = Unionpay.newInstance(this);
        unionpay.doPay(mXml);
    }
    
    /**
     * 根据XML字符串生成XML Document对象用于处理。
     * @param xmlString 类型是String的XML。
     * @return XML Document对象，如果没有生成则返回null。
     */
    private Document generateDocFromXml(String xmlString) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // With DOCTYPE declarations turned off, parse rejects any document that contains one;
            // a parser that lacks the feature keeps its defaults.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        DocumentBuilder db = null;
        Document doc = null;

        try {
            db = dbf.newDocumentBuilder();
            // getBytes() encodes with the platform default charset, and any failure is printed and
            // leaves doc null.
            doc = db.parse(new ByteArrayInputStream(xmlString.getBytes()));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return doc;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the original launch intent
        // instead of the plugin's result.
        setIntent(intent);
    } 
}
