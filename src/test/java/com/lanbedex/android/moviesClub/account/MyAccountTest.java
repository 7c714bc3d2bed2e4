/*
 * Takes a signed-in member with five credits through My Account: the summary rows, an e-mail
 * change, a password change in which a wrong old password is refused first, then sign-out. Each
 * alert is dismissed before the next step. Accounts.stored checks what the app keeps after each
 * change: the new address, then the new password, then the address alone after sign-out. After
 * sign-out the session token must be gone and HomeActivity must show My Movies' sign-in panel.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: My Account's summary, change e-mail, change password (a wrong old one refused), sign out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest {
    @Test
    public void theAccountIsShownChangedAndSignedOut() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("fay@example.com", "pw");
        AppDriver.service.giveCredits("fay@example.com", 5);
        MoviesAppBase.getInstance2().saveCredentials("fay@example.com", "pw");
        AppDriver app = new AppDriver().launch().tab("My Movies").menu(2);
        // The membership row is empty because no plan was set, and the credits come from
        // giveCredits.
        assertEquals(List.of("Email: fay@example.com", "Membership: ", "Credits: 5"), app.texts().subList(0, 3));
        app.picture("target/my-account.png");

        app.tapRow("Change Email Address");
        app.picture("target/change-email.png");
        app.type(R.id.signin_email, "fay@example.org").click(R.id.signin_button);
        assertEquals("Email successfully changed.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // Back on My Account, the summary already shows the new address.
        assertTrue(app.texts().toString(), app.texts().contains("Email: fay@example.org"));

        app.tapRow("Change Password");
        app.picture("target/change-password.png");
        // The password form shares the registration form's fields but leaves out the terms line.
        assertFalse(app.texts().toString(), app.texts().contains("I agree to the Terms of Use"));
        app.type(R.id.old_password, "wrong");
        app.type(R.id.signin_password, "pw2");
        app.type(R.id.signin_password2, "pw2").click(R.id.signin_button);
        assertEquals("The old password is incorrect.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // Only the old password is retyped; both new-password fields still hold the values typed
        // for the refused attempt.
        app.type(R.id.old_password, "pw").click(R.id.signin_button);
        assertEquals("Password successfully changed.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // The new address from the earlier step is kept together with the new password.
        assertEquals("fay@example.org/pw2", Accounts.stored());

        // setSelection scrolls to the last row. A ListView builds views only for the rows on
        // screen, so tapRow could miss Sign Out without this scroll.
        ListView rows = (ListView) app.top().findViewById(android.R.id.list);
        rows.setSelection(rows.getCount() - 1);
        // settle lets the scrolled list be laid out before the tap.
        app.settle().tapRow("Sign Out");
        assertTrue(app.top() instanceof HomeActivity);
        // Sign-out keeps the address but clears the stored password.
        assertEquals("fay@example.org/null", Accounts.stored());
        assertFalse(MoviesAppBase.getInstance2().hasSessionToken());
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Sign in to see your movies.", "Sign In")));
    }
}
