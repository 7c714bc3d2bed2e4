/*
 * Turns on the debug menu item for the class, signs an account in, and walks the options menu item
 * by item, checking what each one opens: the client-id dialog, the About dialog with its terms
 * link, the Help page, My Account, and finally Exit.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HtmlViewActivity;
import com.lanbedex.android.moviesClub.activity.MyAccountActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the options menu with the debug item on (Exit, Debug, My Account, Help, About). */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    @BeforeClass
    public static void debugMenuOn() throws Exception {
        // Runs in @BeforeClass so the setting is in place before any launch in this class reads
        // it.
        AppDriver.settings("enable_debug_menu=true");
    }

    @Test
    public void theMenuShowsDebugInfoAboutWithItsLinkHelpMyAccountAndExits() throws Exception {
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        AppDriver.service();
        AppDriver.register("menu@example.com", "pw1");
        // Stores the just-registered email and password in the app's own store before launch, so
        // the app starts with that account.
        MoviesAppBase.getInstance2().saveCredentials("menu@example.com", "pw1");
        AppDriver app = new AppDriver().launch();
        Menu menu = shadowOf(app.top()).getOptionsMenu();
        // Ids 0 to 4 must all exist. The steps below show 0 is Debug, 1 Exit, 2 My Account, 3 Help
        // and 4 About.
        for (int id = 0; id <= 4; id++) {
            assertTrue("item " + id, menu.findItem(id) != null);
        }

        app.menu(0);
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("client id = "));
        app.press(DialogInterface.BUTTON_POSITIVE);

        app.menu(4);
        Spanned about = (Spanned) ((TextView) AppDriver.alert().findViewById(android.R.id.message)).getText();
        // Takes the first URLSpan in the About message, then checks both its URL and the text the
        // span covers.
        URLSpan link = about.getSpans(0, about.length(), URLSpan.class)[0];
        assertEquals("http://127.0.0.1:18080/help/terms.html", link.getURL());
        assertEquals("Vidspark Terms of Service",
                about.subSequence(about.getSpanStart(link), about.getSpanEnd(link)).toString());
        app.press(DialogInterface.BUTTON_POSITIVE);

        app.menu(3);
        assertTrue(app.top() instanceof HtmlViewActivity);
        assertEquals("http://127.0.0.1:18080/help/index.html",
                shadowOf((WebView) app.top().findViewById(R.id.webview)).getLastLoadedUrl());
        // The Help screen is finished and settled first, so the next menu choice is made from the
        // screen underneath it.
        app.top().finish();
        app.settle();

        app.menu(2);
        // The top activity's toString is the failure message, which shows which screen opened
        // instead.
        assertTrue(app.top().toString(), app.top() instanceof MyAccountActivity);
        app.menu(1);
        // Exit leaves the top activity finishing rather than opening another screen.
        assertTrue(app.top().isFinishing());
    }
}
