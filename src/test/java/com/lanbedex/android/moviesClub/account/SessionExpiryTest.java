/*
 * Signs in an account that holds movies and opens My Movies. The test service then expires every
 * session, so the next visit to that tab raises the restart alert. Pressing OK must clear the
 * session token and land on the movie list without the My Movies progress text. Going back to the
 * tab then signs in again from the saved credentials, gets a token back and lists the movies
 * again.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.MoviesAppBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: an expired session (607) restarts the app, which signs in again with the kept credentials. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
    @Test
    public void anExpiredSessionRestartsAndSignsInSilently() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Accounts.withMovies("eve@example.com", "pw");
        MoviesAppBase.getInstance2().saveCredentials("eve@example.com", "pw");
        AppDriver app = new AppDriver().launch().tab("My Movies");
        assertTrue(app.texts().toString(), app.texts().contains("The Quiet Garden"));

        // Leaving the tab and reopening it makes the next My Movies request meet the expired
        // session.
        AppDriver.service.expireSessions();
        app.tab("Movies").tab("My Movies");
        assertEquals("Your session has expired. Press OK to restart the application.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppDriver.alertMessage());
        // The token is gone while the saved credentials remain, which is what the later visit
        // relies on.
        assertFalse(MoviesAppBase.getInstance2().hasSessionToken());
        assertTrue(app.texts().toString(), app.texts().contains("New Arrivals") && !app.texts().contains("Updating My Movies ..."));

        // This second visit needs no sign-in screen; the kept credentials bring a new token and
        // the same list.
        app.tab("Movies").tab("My Movies");
        assertTrue(app.texts().toString(), app.texts().contains("The Quiet Garden"));
        assertTrue(MoviesAppBase.getInstance2().hasSessionToken());
    }
}
