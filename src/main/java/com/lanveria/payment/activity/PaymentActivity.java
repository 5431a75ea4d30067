/*
 * Hosts a payment web page in a WebView under a custom title bar and bridges it to native code.
 * onCreate proceeds only when the static mParameterMap has been filled by the caller. It then
 * reads the intent extras, builds the layout, configures the WebView and loads mAddress, in that
 * order, because each step uses fields the one before sets. A delayed mTimeout runnable shared by
 * loadUrl, onPageFinished and onDestroy bounds page loading, while GapClient turns JavaScript
 * alerts and confirms into native dialogs and GapViewClient keeps foreign hosts out of the
 * WebView. Leaving always goes through a confirmation dialog, and onDestroy clears mParameterMap.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.web.ISysProcess;
import com.lanveria.payment.activity.web.SysProcessImpl;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BProgressDialogUtil;

import java.util.HashMap;

public class PaymentActivity extends Activity implements LanveriaPayResultCallback {

    protected WebView mWebView;

    protected ISysProcess mSysProcess;
    protected GapViewClient mGapViewClient;
    protected String mAddress;
    /**
     * Static and shared across instances: a caller must set it before each launch, since onDestroy
     * resets it to null and onCreate then skips all page setup.
     */
    public static HashMap mParameterMap;
    protected View titleBar;
    protected Handler mHandler = new Handler();
    /**
     * Holds the most recently posted timeout runnable; removeCallbacks in onPageFinished and
     * onDestroy cancel only the runnable stored here.
     */
    protected Runnable mTimeout;
    /**
     * "0" selects landscape in initLayout; any other value selects portrait.
     */
    protected String orientation = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which initLayout calls, so this
        // has to stay ahead of getParameter and initLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏

        // With no parameters the activity stays open but empty: no layout is set, no WebView
        // exists and no page loads.
        if (mParameterMap == null) {
            Toast.makeText(this, "参数为空", Toast.LENGTH_SHORT).show();
        } else {
            getParameter();
            initLayout();
            initSetting();
        }
    }

    protected void getParameter() {
        // get url address
        Bundle extras = getIntent().getExtras();
        // A missing address leaves mAddress null; the page then never loads and
        // shouldOverrideUrlLoading sends every link out of the app.
        if (extras.containsKey("address")) {
            mAddress = extras.getString("address");
        }
        // get orientation
        if (extras.containsKey("orientation")) {
            orientation = extras.getString("orientation");
        } else {
            orientation = "0";
        }
    }

    protected void initLayout() {
        setContentView(getBaseLayout());
        BDebug.d("orientation", "   " + orientation);
        // Only the exact string "0" gives landscape; for example "1" or "portrait" both fall to
        // the else branch and give portrait.
        if ("0".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // isSimple true removes the title bar so the WebView takes the whole screen.
        if (getIntent().getBooleanExtra("isSimple", false)) {
            hideTitleBar();
        }
    }

    /**
     * Builds a vertical stack with the title bar at full width and natural height on top and the
     * WebView taking the remaining space. Inside the title bar the close button is right-aligned
     * and the title image centred. mWebView and titleBar are assigned here, so initSetting and
     * hideTitleBar depend on this running first.
     */
    protected View getBaseLayout() {
        RelativeLayout.LayoutParams relativeParams = null;
        LinearLayout.LayoutParams layoutParams = null;
        mWebView = new WebView(this);
        titleBar = new RelativeLayout(this);
        ((RelativeLayout) titleBar).setBackgroundResource(R.drawable.title_bg);

        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout) titleBar)
                .addView(getRightButton(), relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) titleBar).addView(getImageView(), relativeParams);

        LinearLayout parentLL = new LinearLayout(this);
        parentLL.setOrientation(LinearLayout.VERTICAL);

        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLL.addView(titleBar, layoutParams);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentLL.addView(mWebView, layoutParams);
        return parentLL;
    }

    protected View getRightButton() {
        Button bn = new Button(this);
        bn.setBackgroundResource(R.drawable.close_btn_normal);
        // The close button runs the same confirmation as the back key.
        bn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                exit();
            }
        });
        bn.setGravity(Gravity.CENTER);
        return bn;
    }

    protected View getImageView() {
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.title_text);
        return iv;
    }

    /**
     * Installs both clients before loading, so the first page's callbacks, including the timeout
     * cancellation in onPageFinished, are handled; loadUrl comes last for that reason.
     */
    protected void initSetting() {
        mWebView.setWebChromeClient(new GapClient());
        mGapViewClient = new GapViewClient();
        mWebView.setWebViewClient(mGapViewClient);

        mWebView.setInitialScale(100);
        mWebView.setVerticalScrollBarEnabled(false); // 默认的滚动条不显示
        mWebView.requestFocusFromTouch();

        WebSettings settings = mWebView.getSettings();
        // JavaScript has to stay on for the ByPayment bridge registered below to be reachable from
        // the page.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setNeedInitialFocus(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Web databases are stored in a private app directory named "database".
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        settings.setDatabasePath(dir);
        // With no cache every visit fetches the page again from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mSysProcess = new SysProcessImpl(this, mHandler);
        // Exposes mSysProcess to page scripts as the global object ByPayment.
        mWebView.addJavascriptInterface(mSysProcess, "ByPayment");
        loadUrl(mAddress);
    }

    /**
     * Shows the progress dialog and arms the timeout before starting the load. With a null url
     * nothing loads, so the dialog stays until the timeout runnable closes it.
     */
    protected void loadUrl(String url) {
        showProgress();
        // 启动一个runnable，60秒后中断请求，作为加载url的超时处理；页面加载完成或窗口关闭时取消
        mHandler.postDelayed(mTimeout = new Runnable() {
            public void run() {
                BDebug.w("loadUrl", "timeout ----------------");
                try {
                    mWebView.stopLoading();
                    stopProgress();
                    // Reuses the client's error path, so a timeout ends the same way as a reported
                    // load error, with the progress dialog closed.
                    mGapViewClient.onReceivedError(mWebView,
                            WebViewClient.ERROR_CONNECT,
                            "The connection to the server was unsuccessful.", mAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, BConstant.TIME_OUT);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    protected void showProgress() {
        BProgressDialogUtil
                .showDialog(
                        this,
                        null,
                        BConstant.getYeMianAlert(PaymentActivity.this,
                                "ymalert"));
    }

    protected void stopProgress() {
        BProgressDialogUtil.closeDialog(this);
    }

    protected class GapClient extends WebChromeClient {

        /**
         * Returning true tells the WebView this client handles the alert; the page's script waits
         * until the JsResult is confirmed or cancelled, which the dialog buttons and the cancel
         * listener below take care of.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message,
                final JsResult result) {
            BDebug.d("onJsAlert", url + "  " + message);
            // While the activity is finishing no dialog is shown, and returning true keeps the
            // WebView from showing its own.
            if (PaymentActivity.this == null
                    || PaymentActivity.this.isFinishing()) {
                return true;
            }
            BDialogUtil dialog = new BDialogUtil(PaymentActivity.this, true);
            dialog.showDialog("温馨提示", message, null, null,
                    new BDialogUtil.IDealDialog() {

                        public void okDeal(View v) {
                            result.confirm();
                        }

                        public void cancelDeal(View v) {
                            result.cancel();
                        }
                    });
            // Covers dismissing the dialog without a button, so the waiting script is released in
            // that case too.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            return true;
        }

        /**
         * Works like onJsAlert but adds a 取消 button, so the page's confirm() gets true from OK and
         * false from cancel or dismissal.
         */
        @Override
        public boolean onJsConfirm(WebView webView, String url, String message,
                final JsResult result) {
            BDebug.d("onJsConfirm", url + "  " + message);
            BDialogUtil dialog = new BDialogUtil(PaymentActivity.this, true);
            dialog.showDialog("温馨提示", message, "取消", null, new BDialogUtil.IDealDialog() {

                public void okDeal(View v) {
                    result.confirm();
                }

                public void cancelDeal(View v) {
                    result.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            return true;
        }

        /**
         * Returning false leaves prompt() to the WebView's default handling.
         */
        @Override
        public boolean onJsPrompt(WebView webView, String url, String message,
                String defaultValue, JsPromptResult result) {
            BDebug.d("onJsPrompt --- 1", url + "  " + message + "  "
                    + defaultValue);
            return false;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    protected class GapViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BDebug.d("shouldOverrideUrlLoading --- 1", url + "  ");
            // only the window's own site stays here, with the ByPayment bridge; other links
            // open in the browser
            Uri uri = Uri.parse(url);
            // A null mAddress or a URL without a host, such as a mailto link, also goes out
            // through ACTION_VIEW; returning true stops the WebView from loading it.
            if (mAddress == null || uri.getHost() == null
                    || !uri.getHost().equals(Uri.parse(mAddress).getHost())) {
                try {
                    // When no app can view the URI, startActivity throws
                    // ActivityNotFoundException, which is caught so the click is dropped.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BDebug.d("onPageStarted --- 1", url + "  ");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BDebug.d("onPageFinished --- 1", url + "  ");
            // Cancels the pending timeout so it cannot stop a page that has already loaded.
            mHandler.removeCallbacks(mTimeout);
            stopProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            BDebug.d("onReceivedError --- 1", description + "  " + failingUrl);
            // Closes the progress dialog; the timeout runnable in loadUrl also ends up here.
            BProgressDialogUtil.closeDialog(PaymentActivity.this);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            BDebug.d("onReceivedSslError --- 1", handler + "  ");
            // pages with an invalid certificate are not loaded
            handler.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the timeout so it cannot run against the WebView of a destroyed activity.
        mHandler.removeCallbacks(mTimeout);
        // Records a "reback" entry through PayDataUtility each time this window is destroyed.
        PayDataUtility.addPayData("reback", "", "");
        // when close activity,set mParameterMap to null
        mParameterMap = null;
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_FIRST_USER to the caller, overwriting any result set
        // earlier.
        setResult(RESULT_FIRST_USER);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void hideTitleBar() {
        BDebug.d("hideTitleBaractivity", " hideTitleBar-----  ");
        // titleBar is null until getBaseLayout runs, for example when onCreate skipped setup.
        if (titleBar != null)
            titleBar.setVisibility(View.GONE);
    }

    /**
     * Payment results arriving through this callback are ignored by this class; subclasses can
     * override.
     */
    public void onSuccess(LanveriaPayResultCodes code,
            String result) {

    }

    public void onFailure(LanveriaPayResultCodes code,
            String result) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown  ");
        // exit always returns true, so the back key is always consumed and the activity closes
        // only through the dialog's OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exit()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a confirm dialog with 取消 and 确定, and only OK finishes the activity; cancel and
     * dismissal leave the page as it was. Returns true right away, before the user answers.
     */
    protected boolean exit() {
        BDialogUtil bDialogUtil = new BDialogUtil(this, true);
        bDialogUtil.showDialog("温馨提示", "确认离开？", "取消", "确定", new BDialogUtil.IDealDialog() {
            public void okDeal(View v) {
                PaymentActivity.this.finish();
            }

            public void cancelDeal(View v) {

            }
        });
        bDialogUtil.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        return true;
    }
}
