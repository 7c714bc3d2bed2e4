/*
 * From My Movies' sign-in panel, the footer link opens the Forgot Password form, which reuses the
 * sign-in e-mail field and button. An unknown address is refused by the server. A known address
 * gets the confirmation, returns to the sign-in form and leaves only the address stored, with the
 * password cleared. Signing in with the new password the service now holds then stores both values
 * again.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: a new password asked for from the sign-in form signs in; an unknown address is refused (617). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordTest {
    @Test
    public void aNewPasswordIsSentAndOnlyTheAddressIsKept() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("cy@example.com", "old");
        AppDriver app = new AppDriver().launch().tab("My Movies");
        app.click(R.id.signin).click(R.id.signin_footer);
        assertTrue(app.texts().toString(), app.texts().contains("Forgot Password"));
        app.picture("target/forgot.png");

        // Only the ending differs from the registered address, and that is enough for the service
        // to treat it as unknown.
        app.type(R.id.signin_email, "cy@example.org").click(R.id.signin_button);
        assertEquals("Email Address does not exist. Please check and try again", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);

        app.type(R.id.signin_email, "cy@example.com").click(R.id.signin_button);
        assertEquals("We have sent you an email with your new password.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation the screen is back on the sign-in form, whose footer link shows.
        assertTrue(app.texts().toString(), app.texts().contains("Forgot your password?"));
        // The "null" half means the app kept the address but cleared the stored password.
        assertEquals("cy@example.com/null", Accounts.stored());
        app.type(R.id.signin_email, "cy@example.com");
        // The new password is read from the service, so the test never has to know it in advance.
        app.type(R.id.signin_password, AppDriver.service.password("cy@example.com")).click(R.id.signin_button);
        assertEquals("cy@example.com/" + AppDriver.service.password("cy@example.com"), Accounts.stored());
    }
}
