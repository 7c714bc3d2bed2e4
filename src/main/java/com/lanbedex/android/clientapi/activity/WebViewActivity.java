/*
 * Shows a WebView whose layout, view id, title and start URL come from intent extras, with
 * JavaScript enabled and WebViewClientImpl attached. The loading title and message extras are
 * stored in fields so that WebViewClientImpl can show the loading message again for each page that
 * starts.
 */
package com.lanbedex.android.clientapi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WebViewActivity extends BaseActivity {

	private WebView webView;

	/**
	 * These fields are package-private so WebViewClientImpl can read them; they stay null when no
	 * URL extra was given.
	 */
	String loadingTitle;
	String loadingMessage;

	@Override
	protected final void onBackAction() {
		// Stops the current page load before the activity finishes when the loading dialog is
		// cancelled.
		webView.stopLoading();
		super.onBackAction();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(intent.getIntExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.layout", -1));
		setTitleText(intent.getStringExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.title"));
		WebView web = (WebView)findViewById(intent.getIntExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.id", -1));
		webView = web;
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClientImpl(this));
		String url = intent.getStringExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.url");
		if (url != null) {
			loadingTitle = intent.getStringExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.dialog_loading_title");
			loadingMessage = intent.getStringExtra("com.lanbedex.android.clientapi.activity.WebViewActivity.dialog_loading_message");
			showMessage(loadingTitle, loadingMessage);
			web.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		WebView web = webView;
		// The back key steps back through page history, and falls to the default handling only
		// when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			status = true;
			web.goBack();
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

}
