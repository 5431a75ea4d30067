/*
 * Turns a payment-mode string into a channel and hands the caller's parameter map and result
 * callback to that channel's payer. requestCommon is the public entry; it goes straight to
 * requestPay, which parses the mode as an int and switches on the PAY_TYPE constants. Alipay,
 * TenPay, UnionPay and the credit-card UnionPay channel first run a create-order task on the same
 * map, and they call doLanveriaPayment only from that task's callback and only when its result is
 * non-null. Most other channels call their payer directly. The only state is the Context given to
 * the constructor, which is passed to every payer, task and Toast.
 */
package com.lanveria.payment.pay.proxy;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.alipay.Alipay;
import com.lanveria.payment.pay.alipay.AlipayCreateOrderTask;
import com.lanveria.payment.pay.ehoo.EhooPayWrapper;
import com.lanveria.payment.pay.huafubao.HuafubaoPayWrapper;
import com.lanveria.payment.pay.huajian.HuaJian;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.liantongwo.LianTongPay;
import com.lanveria.payment.pay.mm.MM;
import com.lanveria.payment.pay.tenpay.TenPay;
import com.lanveria.payment.pay.tenpay.TenPayCreateOrderTask;
import com.lanveria.payment.pay.tianyikongjian.TianYiKongJian;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayCreateOrderTask;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayWrapper;
import com.lanveria.payment.pay.unionpay.UnionPayCreateOrderTask;
import com.lanveria.payment.pay.unionpay.UnionPayWrapper;
import com.lanveria.payment.pay.yidongjidi.YiDongJiDi;
import com.lanveria.payment.pay.yo.YoPay;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

/**
 * 支付代理类
 *
 */
public class LanveriaPayProxy {
    public static final String TAG = LanveriaPayProxy.class.getSimpleName();

    private Context mContext;

    public LanveriaPayProxy(Context context) {
        mContext = context;
    }

    /**
     * Channel codes matched in requestPay against the parsed pmode. PAY_TYPE_SANWANGHEYI is -1,
     * the same as requestPay's starting value of type. That start value never reaches the switch,
     * because a failed parse returns first, so only an explicit "-1" selects this channel.
     */
    public static final int PAY_TYPE_ALIPAY = 4;
    public static final int PAY_TYPE_TIANYIKONGJIAN = 117;
    public static final int PAY_TYPE_SANWANGHEYI = -1;
    public static final int PAY_TYPE_MO9_PAY = 29;
    public static final int PAY_TYPE_TENPAY = 33;
    public static final int PAY_LIAN_TONG = 109;//联通
    public static final int PAY_TYPE_EHOO_PAY = 15;
    public static final int PAY_TYPE_ALIPAY_DEFAULT = -111;
    public static final int PAY_TYPE_YIDONGJIDI = 31;
    public static final int PAY_TYPE_HUAJIAN_PAY = 28;
    public static final int PAY_TYPE_HUAFUBAO = 35;
    public static final int PAY_TYPE_UNION_PAY = 20;
    public static final int PAY_TYPE_MM = 130;
    public static final int PAY_YO = 165;//YO支付
	public static final int PAY_TYPE_UNION_CREDIT_PAY = 131;// 银联信用卡
    /**
     * Keys into the caller's paramMap. This file reads KEY_RCV_NUMBER, KEY_COMMAND_CODE and the
     * FeeType group. TenPayCreateOrderTask reads KEY_SUM, KEY_SITE_ID, KEY_APP_ID,
     * KEY_PRODUCT_TYPE, KEY_SITE_USER_ID and KEY_MID.
     */
    public static final String KEY_IP = "ip";
    public static final String KEY_SIM = "sim";
    public static final String KEY_SIG = "sig";
    public static final String KEY_GPS = "gps";
    public static final String KEY_CP_CODE = "cpcode";
    public static final String KEY_T = "t";
    public static final String KEY_ORDER_ID = "order";

    public static final String KEY_MM_PAY_CODE = "paycode";
    public static final String KEY_RCV_NUMBER = "telphone";
    public static final String KEY_COMMAND_CODE = "command";

    public static final String KEY_SWHY_KEYS = "keys";
    public static final String KEY_SWHY_SOFTCODE = "softcode";

    public static final String KEY_VAC_CODE = "vacCode";
    public static final String KEY_CP_ID = "cpid";
    public static final String KEY_BUSINESS_CODE = "busiCode";
    public static final String KEY_MID = "mid";
    public static final String KEY_PRODUCT_NAME = "desc";
    public static final String KEY_SITE_ID = "sid";
    public static final String KEY_PRODUCT_TYPE = "ptype";
    public static final String KEY_SITE_USER_ID = "sitemid";
    public static final String KEY_SUM = "amt";
    public static final String KEY_PHONE = "phone";

    public static final String APP_FLASH_PAY_KEY = "APP_FLASH_PAY_KEY";
    public static final String KEY_APP_TIANYI_ID = "APPID";
    public static final String KEY_APP_SECRET = "APSECRET";
    public static final String KEY_APP_CODE = "APPCODE";

    public static final String KEY_WO_APPID = "woAppid";

    //MM
    public static final String KEY_APP_MM_ID = "appmmid";
    public static final String KEY_APP_MM_KEY = "appkey";
    public static final String KEY_PID = "pid";
    public static final String KEY_APP_ID = "appid";

    //移动基地
    public static final String KEY_FEE_TYPE = "FeeType";
    public static final String KEY_CPID = "CPID";
    public static final String KEY_CP_SERVICE_ID = "CPServiceID";
    public static final String KEY_CONSUME_CODE = "ConsumeCode";
    public static final String KEY_FID = "FID";
    public static final String KEY_PACKAGE_ID = "PackageID";
    public static final String KEY_CP_SIGN= "CPSign";
    public static final String KEY_CP_PARAM = "CPParam";





    /**
     * Does nothing at all if initAlipay returns false, and the callback is not called in that
     * case. Otherwise the order task's result is passed as the orderId argument with an empty ext.
     * A null result also leaves the callback uncalled.
     */
    private void requestAlipay(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
        Alipay alipay = Alipay.newInstance(mContext);
        if (alipay.initAlipay()) {
            new AlipayCreateOrderTask(mContext, new LanveriaOrderCreateCallback() {
                @Override
                public void onCallback(String result) {
                    if (null != result) {
                        // A fresh Alipay instance is made inside the callback instead of reusing
                        // the one that was initialised above.
                        Alipay alipay = Alipay.newInstance(mContext);
                        alipay.doLanveriaPayment(result, "", paramMap, callback);
                    }
                }
            }).execute(paramMap);
        }
    }

    /**
     * No order step: orderId and ext are empty, so EhooPayWrapper gets everything it needs from
     * paramMap.
     */
    private void requestEhooPay(final HashMap<String, String> paramMap,
                                final LanveriaPayResultCallback callback) {
        EhooPayWrapper ehooPay = new EhooPayWrapper(mContext);
        ehooPay.doLanveriaPayment("", "", paramMap, callback);
    }

    private void requestHuajianPay(final HashMap<String, String> paramMap,
                                   final LanveriaPayResultCallback callback) {
        String rcvNumber = BUtility.decode(paramMap.get(KEY_RCV_NUMBER));
        String cmdCode = BUtility.decode(paramMap.get(KEY_COMMAND_CODE));

        BDebug.d("huajian", "rcvNumber:" + rcvNumber + "    cmdCode:" + cmdCode);

        // Joins the two decoded values with one space, so a receive number "10658" and a command
        // "PAY1" give the ext "10658 PAY1".
        String ext = rcvNumber + " " + cmdCode;

        HuaJian huajian = new HuaJian(mContext);
        huajian.doLanveriaPayment("", ext, paramMap, callback);
    }

    /**
     * 移动基地支付
     */
    private void requestYiDongJiDiPay(final HashMap<String, String> paramMap,
                                      final LanveriaPayResultCallback callback) {

        // Eight fields are decoded, but cpParam only appears in the log and is not part of
        // content.
        String feeType = BUtility.decode(paramMap.get(KEY_FEE_TYPE));
        String cpID = BUtility.decode(paramMap.get(KEY_CPID));
        String cpServiceID = BUtility.decode(paramMap.get(KEY_CP_SERVICE_ID));
        String consumeCode = BUtility.decode(paramMap.get(KEY_CONSUME_CODE));
        String fID = BUtility.decode(paramMap.get(KEY_FID));
        String packageID = BUtility.decode(paramMap.get(KEY_PACKAGE_ID));
        String cpSign = BUtility.decode(paramMap.get(KEY_CP_SIGN));
        String cpParam = BUtility.decode(paramMap.get(KEY_CP_PARAM));
        BDebug.d("yidongjidi", "feeType:" + feeType + "    cpID:"
                + cpID + "    cpServiceID:" + cpServiceID + "    consumeCode:"
                + consumeCode + "    fID:" + fID + "    packageID:" + packageID + "    cpSign:" + cpSign + "    cpParam:" + cpParam);

        // Plain concatenation with no separators, in this fixed order. For example, feeType "1"
        // and cpID "2" give the prefix "12", so reordering these terms changes the content the
        // payer receives.
        String content = feeType + cpID + cpServiceID + consumeCode + fID + packageID + cpSign;
        YiDongJiDi yidongjidi = new YiDongJiDi(mContext);
        yidongjidi.doLanveriaPayment("", content, paramMap, callback);
    }

    private void requestMo9Pay(final HashMap<String, String> paramMap,
                               final LanveriaPayResultCallback callback) {
    }

    /**
     * The order result is passed as the ext argument with an empty orderId, unlike Alipay and
     * TenPay, which pass it as orderId.
     */
    private void requestUnionPay(final HashMap<String, String> paramMap,
                                 final LanveriaPayResultCallback callback) {
        new UnionPayCreateOrderTask(mContext, new LanveriaOrderCreateCallback() {
            @Override
            public void onCallback(String result) {
                if (null != result) {
                    UnionPayWrapper unionPay = new UnionPayWrapper(mContext);
                    unionPay.doLanveriaPayment("", result, paramMap, callback);
                }
            }
        }
        ).execute(paramMap);
    }
	/**
	 * Same shape as requestUnionPay: it runs the order task first, and the non-null result goes
	 * into the ext slot of the credit-card wrapper.
	 */
	private void requestUnionCreditPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// 申请前置信用卡支付订单
		new UnionCreditPayCreateOrderTask(mContext,
				new LanveriaOrderCreateCallback() {

					@Override
					public void onCallback(String result) {
						// 获得 TN 调用信用卡支付插件
						if (result != null) {
							UnionCreditPayWrapper unionCreditPay = new UnionCreditPayWrapper(
									mContext);
							unionCreditPay.doLanveriaPayment("", result, paramMap,
									callback);
						}
					}

				}).execute(paramMap);
	}

    private void requestTenPay(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
        TenPay tenpay = new TenPay(mContext);
        // When the TenPay service is missing, this only starts its installation and creates no
        // order; the user has to request the payment again afterwards. The callback is not called
        // on this path.
        if (!tenpay.isApkInstalled()) {
            tenpay.installApk();
        } else {
            new TenPayCreateOrderTask(mContext, new LanveriaOrderCreateCallback() {
                @Override
                public void onCallback(String result) {
                    if (null != result) {
                        TenPay tenpay = new TenPay(mContext);
                        // The token returned by TenPayCreateOrderTask goes in as orderId, which
                        // TenPay sends as token_id.
                        tenpay.doLanveriaPayment(result, "", paramMap, callback);
                    }
                }
            }).execute(paramMap);
        }
    }

    private void requestTianYiKongJian(final HashMap<String, String> paramMap,
                                       final LanveriaPayResultCallback callback) {
        TianYiKongJian tianyi = new TianYiKongJian(mContext);
        tianyi.doLanveriaPayment("", "", paramMap, callback);
    }

    private void requestMM(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
        Log.d(TAG, "MM");
        MM mm = new MM(mContext);
        mm.doLanveriaPayment("", "", paramMap, callback);
    }

    private void requestSanWangHeYi(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
    }

    /**
     * Public entry point. pmode is a decimal channel code as a string, so "33" selects TenPay and
     * "4" or "-111" select Alipay.
     */
    public void requestCommon(final String pmode, final HashMap<String, String> paramMap,
                              final LanveriaPayResultCallback callback) {
        requestPay(pmode, paramMap, callback);
    }

    private void requestPay(final String pmode, final HashMap<String, String> paramMap,
                            final LanveriaPayResultCallback callback) {
        int type = -1;
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric pmode. The
            // catch shows a toast and returns without calling the callback.
            type = Integer.parseInt(pmode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, BConstant.getParamFormatError(mContext, "paramFormatError"), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "type = " + type);
        switch (type) {
            case PAY_TYPE_ALIPAY:
                requestAlipay(paramMap, callback);
                break;
            case PAY_TYPE_ALIPAY_DEFAULT:
                requestAlipay(paramMap, callback);
                break;
            case PAY_TYPE_TIANYIKONGJIAN:
                requestTianYiKongJian(paramMap, callback);
                break;
            case PAY_TYPE_SANWANGHEYI:
                requestSanWangHeYi(paramMap, callback);
                break;
            case PAY_TYPE_MO9_PAY:
                requestMo9Pay(paramMap, callback);
                break;
            case PAY_TYPE_TENPAY:
                requestTenPay(paramMap, callback);
                break;
            case PAY_LIAN_TONG:
                requestLianTong(paramMap, callback);
                break;
            case PAY_TYPE_YIDONGJIDI:
                requestYiDongJiDiPay(paramMap, callback);
                break;
            case PAY_TYPE_HUAJIAN_PAY:
                requestHuajianPay(paramMap, callback);
                break;
            case PAY_TYPE_EHOO_PAY:
                requestEhooPay(paramMap, callback);
                break;
            case PAY_TYPE_HUAFUBAO:
                requestHuafubaoPay(paramMap, callback);
                break;
            case PAY_TYPE_UNION_PAY:
                requestUnionPay(paramMap, callback);
                break;
            case PAY_TYPE_MM:
                requestMM(paramMap, callback);
                break;
            // YO is built inline with paramMap and uses a different doLanveriaPayment signature from
            // the other channels.
            case PAY_YO:
                YoPay yoPay = new YoPay(mContext, paramMap);
                yoPay.doLanveriaPayment(mContext, paramMap, callback);
                break;
	        case PAY_TYPE_UNION_CREDIT_PAY:
                requestUnionCreditPay(paramMap, callback);
	        	break;
            // An unknown code only shows a toast and never calls the callback.
            default:
                Toast.makeText(mContext, BConstant.getPaymentchannelError(mContext, "paymentchannelError"),
                        Toast.LENGTH_SHORT).show();
        }
    }

    private void requestHuafubaoPay(final HashMap<String, String> paramMap,
                                    final LanveriaPayResultCallback callback) {
        HuafubaoPayWrapper huafubaoPay = new HuafubaoPayWrapper(mContext);
        huafubaoPay.doLanveriaPayment("", "", paramMap, callback);
    }

    private void requestLianTong(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
        LianTongPay lianTongPay = new LianTongPay(mContext);
        // LianTongPay takes only the map and the callback, with no orderId or ext arguments.
        lianTongPay.doLanveriaPayment(paramMap, callback);
    }

}
