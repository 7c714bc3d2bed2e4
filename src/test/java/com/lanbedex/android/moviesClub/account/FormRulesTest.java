/*
 * Runs several form checks in one test, in an order the later steps depend on. Two accounts are
 * registered so that one address is already taken, both for registration and for an e-mail change.
 * The registration form is checked first. The test then signs in as the other account to try a
 * password change and an e-mail change, and confirms that the refused e-mail change leaves the
 * stored credentials alone.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account forms' other checks: the terms box and a taken address when registering (620), empty
 * and differing fields when changing the password, and the server's refusal of an e-mail change.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    /**
     * Set by the test before submit is called, and shared by both.
     */
    AppDriver app;

    /**
     * Every form here submits through the sign-in button. The alert text is read before the
     * positive button closes it, so each check starts with no dialog open.
     */
    String submit() {
        app.click(R.id.signin_button);
        String shown = AppDriver.alertMessage();
        app.press(DialogInterface.BUTTON_POSITIVE);
        return shown;
    }

    @Test
    public void eachFormRefusesWhatItChecks() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // Two accounts are needed: the second address is the one reported as taken.
        AppDriver.register("ida@example.com", "pw");
        AppDriver.register("jo@example.com", "pw");
        // Signed out, My Account shows the sign-in form, and its subtitle link switches it to
        // registration.
        app = new AppDriver().launch().menu(2).click(R.id.signin_subtitle);
        app.type(R.id.signin_email, "jo@example.com");
        app.type(R.id.signin_password, "pw");
        app.type(R.id.signin_password2, "pw");
        // Submitting with matching passwords and the box unticked gives the terms alert, so the
        // taken address is reported only on the next submit.
        assertEquals("To continue with your registration, you must accept the Terms and Conditions by checking the checkbox.", submit());
        // performClick toggles the checkbox as a tap would.
        app.top().findViewById(R.id.terms_checkbox).performClick();
        assertEquals("This email is already registered.", submit());

        // Clicking the subtitle again leads back to sign-in, this time as the first account.
        app.click(R.id.signin_subtitle).type(R.id.signin_email, "ida@example.com");
        app.type(R.id.signin_password, "pw").click(R.id.signin_button).tapRow("Change Password");
        app.type(R.id.old_password, "pw");
        // Only the old password is filled, so the empty-field check answers before any comparison
        // is made.
        assertEquals("One or more of the fields is empty. Please fill in the missing data and try again.", submit());
        app.type(R.id.signin_password, "new1");
        app.type(R.id.signin_password2, "new2");
        assertEquals("The new password and confirm new password fields do not match.", submit());

        // Leaves Change Password, and settle lets My Account finish appearing before its next row
        // is tapped.
        app.top().onBackPressed();
        app.settle().tapRow("Change Email Address");
        app.type(R.id.signin_email, "jo@example.com");
        assertEquals("Unable to update your email address. Please try again later.\n\nDetails:\n"
                + "This e-mail address is already registered (code = 620)", submit());
        // The refused change leaves the stored credentials as they were.
        assertEquals("ida@example.com/pw", Accounts.stored());
    }
}
