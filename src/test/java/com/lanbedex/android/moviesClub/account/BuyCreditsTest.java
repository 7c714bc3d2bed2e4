/*
 * Checks the rental confirmation for a member the service marks paid but who has no credits. The
 * confirmation must offer a credit pack beside the credit price, and confirming must end in the
 * service's payment-required refusal. The cobrand setting is applied once for the class, before
 * the app launches.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 24: a member short of credits is offered a credit pack on the rental confirmation; buying it is
 * refused. (A cobrand other than ATT buys the pack
 * from the movie service; the ATT one hands over to the SMS pass-code purchase.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyCreditsTest {
    @BeforeClass
    public static void otherCobrand() throws Exception {
        AppDriver.settings("cobrand=VIDSPARK");
    }

    @Test
    public void aCreditPackIsOfferedAndRefused() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("kai@example.com", "pw");
        // The third argument, the card on file, is left empty, so the only way to pay is with
        // credits, of which the account has none.
        AppDriver.service.setPaid("kai@example.com", 1, "");
        MoviesAppBase.getInstance2().saveCredentials("kai@example.com", "pw");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.texts().toString(), app.texts().contains(
                "You have 0 credits available!\n\nRent SD for 3 credits.\n(buy 5 credits for $4.99)"));
        app.picture("target/buy-credits.png");
        app.click(R.id.confirm_rent_button);
        // Buying is refused with the rental wording from Payments, not the card-form one.
        assertEquals(Payments.RENTAL_REFUSED, AppDriver.alertMessage());
    }
}
