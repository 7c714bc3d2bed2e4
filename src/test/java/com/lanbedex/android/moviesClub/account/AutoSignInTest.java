/*
 * Checks that, with the billing setting applied for the class, the app reaches My Movies and My
 * Account without showing a sign-in form. The device's line number is set through Robolectric's
 * TelephonyManager shadow before launch. The test expects three things: a session token held by
 * the app, that number shown on My Account, and no Change Password row for this kind of account.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.MoviesAppBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: with carrier billing on, the app signs in by itself: no form, the phone number in My Account. */
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {
    @BeforeClass
    public static void carrierBilling() throws Exception {
        // Applied once for the class, before the test launches the app.
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void myMoviesAndMyAccountOpenWithoutASignInForm() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // Set before launch so the number is already present when the app signs in on its own.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("2065550100");
        AppDriver app = new AppDriver().launch().tab("My Movies");
        assertFalse(app.texts().toString(), app.texts().contains("Sign in to see your movies."));
        assertTrue(app.texts().toString(), app.texts().contains(
                "After you make a purchase or add a movie to your wish list, your movies will appear here."));
        // The token shows that a sign-in took place even though no form was used.
        assertTrue(MoviesAppBase.getInstance2().hasSessionToken());

        app.menu(2);
        assertTrue(app.texts().toString(), app.texts().contains("Phone Number: 2065550100"));
        // An account signed in by phone number offers no password change.
        assertFalse(app.texts().toString(), app.texts().contains("Change Password"));
    }
}
