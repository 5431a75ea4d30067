/*
 * Declares the operations that page scripts reach through the object PaymentActivity registers as
 * ByPayment. These cover SIM and Wi-Fi queries that return booleans, opening further windows,
 * native alerts and toasts, reporting results with LanveriaPayResultCodes, HTTP requests,
 * preferences and parameter lookups, and window control such as exit and hideTitleBar.
 * PaymentActivity builds its implementation from itself and its Handler.
 */
package com.lanveria.payment.activity.web;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

public interface ISysProcess {
    public abstract boolean isTelecomPhoneSIM();

    public abstract boolean isUnicomPhoneSIM();

    public abstract boolean isSimExsits();

    public abstract boolean isMobilePhoneSIM();

    public abstract boolean isWifi();

    public abstract void openSdkWindow(String message);

    public abstract void openParamSdkWindow(String message, String jsFunction);

    public abstract void openWebWindow(String address, String title);

    public abstract void openNoTitleWebWindow(String address, String title);

    public abstract void openCompleteWebWindow(String address, String title);

    public abstract void alert(String message, String title, String jsFunction);

    public abstract void toast(String message, int time);

    public abstract void exit();

    /**
     * success and fail carry the same LanveriaPayResultCodes type that PaymentActivity's onSuccess
     * and onFailure receive.
     */
    public abstract void success(LanveriaPayResultCodes code, String message);

    public abstract void fail(LanveriaPayResultCodes code, String message);

    public abstract void finishOrder(String orderID, String jsFunction);

    public abstract void clearCache();

    public abstract void savePreference(String key, String value);

    /**
     * The four request methods share one parameter order of url, parameters, jsFunction, httpID
     * and showLoadingPanel, so page scripts must pass their arguments in that order.
     */
    public abstract void requestGet(String url, String parameters, String jsFunction, String httpID,
            boolean showLoadingPanel);

    public abstract void requestPost(String url, String parameters, String jsFunction, String httpID,
            boolean showLoadingPanel);

    public abstract void requestGetOrder(String url, String parameters, String jsFunction,
            String httpID, boolean showLoadingPanel);

    public abstract void requestPostOrder(String url, String parameters, String jsFunction,
            String httpID, boolean showLoadingPanel);

    public abstract String getParameter(String key);

    public abstract String getPreference(String key);

    public abstract String getLanguage(String key);

    public abstract void initPayConfig(String result);

    public abstract void hideTitleBar();
}
