/*
 * Registers a new account from My Movies' sign-in panel, reached through the subtitle link, which
 * shows the terms line. A first submit with a confirm password that differs is answered with an
 * alert. The test then corrects the confirm field and ticks the terms box. The next submit must
 * land on HomeActivity with the empty My Movies message and store both the e-mail and the
 * password.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: registering from My Movies' sign-in panel; differing passwords are caught on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    @Test
    public void aNewAccountIsRegisteredAndSignedIn() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch().tab("My Movies");
        app.click(R.id.signin).click(R.id.signin_subtitle);
        assertTrue(app.texts().toString(), app.texts().contains("I agree to the Terms of Use"));

        app.type(R.id.signin_email, "bob@example.com");
        app.type(R.id.signin_password, "pw1");
        app.type(R.id.signin_password2, "pw2").click(R.id.signin_button);
        // The box is still unticked here, yet the mismatch alert comes rather than the terms one,
        // so the password comparison runs before the terms check.
        assertEquals("The Confirm Password field does not match the Password field.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Only the confirm field is retyped; the e-mail and the password are kept. The box is then
        // set checked directly on the CheckBox rather than clicked.
        app.type(R.id.signin_password2, "pw1");
        ((CheckBox) app.top().findViewById(R.id.terms_checkbox)).setChecked(true);
        app.picture("target/register.png");
        app.click(R.id.signin_button);
        // A new account has nothing rented, so My Movies shows its empty message.
        assertTrue(app.top() instanceof HomeActivity);
        assertTrue(app.texts().toString(), app.texts().contains(
                "After you make a purchase or add a movie to your wish list, your movies will appear here."));
        assertEquals("bob@example.com/pw1", Accounts.stored());
    }
}
