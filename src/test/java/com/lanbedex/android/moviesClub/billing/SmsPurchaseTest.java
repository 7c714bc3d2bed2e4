/*
 * Rents a movie with pass-code SMS billing and plays the carrier's part by injecting SMS messages
 * through Carrier.sms. A fixed phone number is set before the test. After confirming, the purchase
 * waits for an SMS that carries the code the service last issued; an SMS with a different code
 * raises nothing. The matching SMS sends the charge and the service refuses it. Try Again must
 * raise a new alert while the service still counts one pass code, and the negative button then
 * returns home.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 26: a rental paid through the phone bill with an SMS pass code: the service issues a code,
 * an SMS with another code is passed over, the SMS with the issued code sends the charge, which the
 * carrier refuses; Try Again sends it again without a new SMS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPurchaseTest {
    /**
     * The code goes in at %s; both injected messages use this text, so only the code differs
     * between them.
     */
    static final String SMS = "This is your Movies app pass code: %s.\n\n"
            + "You may need to enter this in the Movie app to complete your purchase.\n\nThanks for using Movies on Telnova!";

    @BeforeClass
    public static void mdnSubscription() throws Exception {
        AppDriver.settings("billing_method=att", "enable_mdn_subscription=true", "send_mdn=true", "fake_mdn=2065550100");
    }

    @Test
    public void thePassCodeSmsLetsTheChargeGo() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley")
                .click(R.id.details_rent_button).click(R.id.confirm_rent_button);
        assertTrue(app.texts().toString(), app.texts().contains("Please wait while we complete your purchase."));
        app.picture("target/sms-purchase.png");
        // The code the service issued when the purchase started; the purchase waits for an SMS
        // that carries it.
        String code = AppDriver.service.lastPassCode();

        // The other of 1234 and 4321 is sure to differ from the issued code, so this SMS must be
        // passed over.
        Carrier.sms("22000", String.format(SMS, code.equals("1234") ? "4321" : "1234"));
        // settle runs the broadcast and whatever it sets off before the alert is checked.
        app.settle();
        assertNull(AppDriver.alertMessage());
        Carrier.sms("22000", String.format(SMS, code));
        app.settle();
        String refused = "Unable to process payment with Telnova for phone number 2065550100\nError: 600";
        assertEquals(refused, AppDriver.alertMessage());

        AlertDialog first = AppDriver.alert();
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, AppDriver.alert());
        assertEquals(refused, AppDriver.alertMessage());
        // Still one code: retrying the charge does not ask for a new pass code or a new SMS.
        assertEquals(1, AppDriver.service.passCodes().size());
        app.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.top() instanceof HomeActivity);
    }
}
