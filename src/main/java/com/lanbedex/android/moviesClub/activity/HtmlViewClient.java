/*
 * WebView client for the HTML view screen. It keeps every link inside the same WebView and calls
 * the activity's showLoading when a page finishes or fails to load.
 */
package com.lanbedex.android.moviesClub.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HtmlViewClient extends WebViewClient {

	private HtmlViewActivity activity;

	HtmlViewClient(HtmlViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		this.activity.showLoading();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap icon) {
		super.onPageStarted(view, url, icon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		this.activity.showLoading();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

}
