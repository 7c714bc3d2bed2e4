/*
 * Ties page loading to the activity's loading message: a page that starts shows it, and a page
 * that finishes or fails hides it through showLoading.
 */
package com.lanbedex.android.clientapi.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {

	private WebViewActivity activity;

	WebViewClientImpl(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.showLoading();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showMessage(activity.loadingTitle, activity.loadingMessage);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.showLoading();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads every link in this same view and returns true so the system does not handle the
		// URL itself.
		view.loadUrl(url);
		return true;
	}

}
