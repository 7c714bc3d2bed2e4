/*
 * Starts two of the library's activities with their settings passed as intent extras and checks
 * what each one builds from them: the web view activity's title, loading message and loaded page,
 * then the splash activity's layout. Each intent first goes through withScreen, which registers a
 * presenter in BaseActivity's shared static map and passes the presenter's key along in the
 * intent.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.activity.SplashActivity;
import com.lanbedex.android.clientapi.activity.WebViewActivity;
import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.presenter.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the library's web view and splash activities, started with their extras and a screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivitiesTest {
    /**
     * Each extra key is the receiving activity's full class name, a dot, then the field name; W
     * and S hold those prefixes for the web view and splash activities.
     */
    private static final String W = "com.lanbedex.android.clientapi.activity.WebViewActivity.";
    private static final String S = "com.lanbedex.android.clientapi.activity.SplashActivity.";

    @Test
    public void theWebViewLoadsItsUrlUnderItsTitleAndTheSplashShowsItsLayout() throws Exception {
        // An agreed birth date recorded before launch lets the app start past the terms screen,
        // which TermsOfServiceTest shows opening first when no date is recorded.
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        AppDriver app = new AppDriver().launch();
        app.send(withScreen(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(W + "layout", R.layout.webview).putExtra(W + "id", R.id.webview).putExtra(W + "title", "Help")
                .putExtra(W + "url", "http://127.0.0.1:18080/help/index.html")
                .putExtra(W + "dialog_loading_message", "Loading help ...")));
        assertTrue(app.top() instanceof WebViewActivity);
        assertEquals("Help", app.top().getTitle());
        // The loading message is one of the texts on screen after the intent is handled.
        assertTrue(app.texts().contains("Loading help ..."));
        // Robolectric's WebView shadow records the last URL passed to it, so this shows the page
        // the activity actually asked to load.
        assertEquals("http://127.0.0.1:18080/help/index.html",
                shadowOf((WebView) app.top().findViewById(R.id.webview)).getLastLoadedUrl());

        app.send(withScreen(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(S + "layout", R.layout.list_banner_ad_row).putExtra(S + "id", R.id.leftAdImg)));
        assertTrue(app.top() instanceof SplashActivity);
        // The view found under the id extra must come from the layout extra, here an ImageView
        // from the banner row layout.
        assertTrue(app.top().findViewById(R.id.leftAdImg) instanceof ImageView);
    }

    /** Hands the activity a screen the way the app does for its own activities. */
    private static Intent withScreen(Intent intent) {
        BasePresenter screen = new BasePresenter("library");
        // The presenter goes into the static map under its identity hash before the intent is
        // sent, and the same int goes into the extra, so the started activity can find its screen
        // by that key.
        BaseActivity.viewListeners.put(System.identityHashCode(screen), screen);
        return intent.putExtra("com.lanbedex.android.clientapi.activity.BaseActivity.BaseViewListenerKey",
                System.identityHashCode(screen));
    }
}
