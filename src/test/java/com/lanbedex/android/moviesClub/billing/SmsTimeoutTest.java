/*
 * Starts the same pass-code SMS purchase but never sends the SMS, advancing the main looper's
 * clock instead. After 20 seconds the screen must show a text starting with Still processing and
 * no alert. Forty more seconds, 60 in all, bring the alert saying that the SMS never came. Try
 * Again then makes the service issue a second pass code.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Without the pass code SMS the purchase keeps its progress texts for about a minute, then says so;
 * Try Again asks for a new pass code.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTimeoutTest {
    @BeforeClass
    public static void mdnSubscription() throws Exception {
        AppDriver.settings("billing_method=att", "enable_mdn_subscription=true", "send_mdn=true", "fake_mdn=2065550100");
    }

    @Test
    public void noSmsEndsInATimeoutAndTryAgainIssuesANewCode() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley")
                .click(R.id.details_rent_button).click(R.id.confirm_rent_button);
        // Idling the main looper for 20 seconds runs every task posted for that span without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(app.settle().texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("Still processing... ")));
        assertNull(AppDriver.alertMessage());
        // 20 + 40 = 60 seconds in all, the point by which the timeout alert must be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("Unable to process payment with Telnova for phone number 2065550100\nError: We didn't receive "
                + "the SMS message necessary to complete your subscription.  Please try again later.", AppDriver.alertMessage());

        app.settle().press(DialogInterface.BUTTON_POSITIVE);
        // Two codes: the first from the purchase, the second from Try Again.
        assertEquals(2, AppDriver.service.passCodes().size());
    }
}
