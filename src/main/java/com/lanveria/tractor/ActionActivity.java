/*
 * Shows the page whose address comes in the intent's "url" extra, inside a WebView with JavaScript
 * on, while a progress bar tracks loading and a title view follows the page's own title. The back
 * button closes the page, and the previous and next buttons move through the WebView's history
 * only when such a step exists. The static instance points at the page created most recently and
 * is cleared only by that same page's onDestroy.
 */
package com.lanveria.tractor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 活动页：显示 "url" 指定的网页，可前进后退，返回键关闭。instance 为当前打开的页面。
 */
public class ActionActivity extends Activity {
	public static ActionActivity instance;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView, so this
		// call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_center);
		instance = this;
		mTitle = (TextView) findViewById(R.id.title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps followed links loading inside this WebView instead
		// of handing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Progress runs from 0 to 100: at 40 the bar stays visible, and at 100 it is
				// hidden with GONE.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle.setText(title);
			}
		});
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.preBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An older page can be destroyed after a newer one has taken instance, so only the page
		// that still owns it clears it.
		if (instance == this) {
			instance = null;
		}
	}
}
