/*
 * Shows a web page in a WebView. onCreate shows a loading message, sets the webview layout and
 * attaches an HtmlViewClient, and setPageUrl loads each URL it receives. Back presses step through
 * the page history first, and the superclass options menu is skipped until a birthdate preference
 * has been stored.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.app.listener.HtmlPageListener;
import com.lanbedex.subscription.passcode.SubscriptionController;

/**
 * setPageUrl receives the URL to load, not a title.
 */
public class HtmlViewActivity extends MoviesActivity
        implements
        HtmlPageListener
{
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        showMessage(null, "Loading ...");

        setContentView(R.layout.webview);

        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new HtmlViewClient(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        String birthdate = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection,
                "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp",
                "");

        // A blank stored birthdate returns true without calling the superclass, so its menu setup
        // does not run.
        if (SubscriptionController.isBlank(birthdate))
        {
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;

        // Back goes to the previous page while the WebView has history. Any other key, or back
        // with no history left, goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            result = true;
        }

        if (!result)
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean result = super.onPrepareOptionsMenu(menu);

        // After the superclass prepares the menu, the inherited search view, when present, is
        // hidden on this screen.
        if (AndroidUtil.isHoneycombOrLater && (searchView != null))
        {
            searchView.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public final void setPageUrl(String url)
    {
        webView.loadUrl(url);
    }
}
