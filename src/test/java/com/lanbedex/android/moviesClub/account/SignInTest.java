/*
 * Registers an account and opens the account screen from menu entry 2, which shows the sign-in
 * screen instead because nothing is signed in yet. A password one letter off must raise the
 * refusal alert, and that alert has to be dismissed before typing again. The right password then
 * opens My Account and leaves the email and password stored.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MoviesSigninActivity;
import com.lanbedex.android.moviesClub.activity.MyAccountActivity;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: signing in (asked for by My Account), a wrong password refused (608), the credentials kept. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void myAccountAsksForSignInAndOpensOnceSignedIn() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("ann@example.com", "secret");
        AppDriver app = new AppDriver().launch().menu(2);
        assertTrue(app.top() instanceof MoviesSigninActivity);

        app.type(R.id.signin_email, "ann@example.com");
        // One letter more than the registered password, so the service refuses it.
        app.type(R.id.signin_password, "secrets").click(R.id.signin_button);
        assertEquals("Your information was not correct. Please try again", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Only the password is retyped; the email typed before the refusal is still in its field.
        app.type(R.id.signin_password, "secret").click(R.id.signin_button);
        assertTrue(app.top() instanceof MyAccountActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Email: ann@example.com"));
        // The stored credentials come back as the email and the password joined by a slash.
        assertEquals("ann@example.com/secret", Accounts.stored());
    }
}
