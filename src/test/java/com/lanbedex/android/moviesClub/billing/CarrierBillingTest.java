/*
 * Runs a carrier-billed rental from start to end, with the billing method set once before the
 * test. Confirming the rental first opens the carrier confirm screen, whose terms link and cancel
 * button are checked. Confirming twice more sends the charge. The test service refuses it, so the
 * result screen shows the sent message under a refusal alert. Try Again must build a new alert,
 * the negative button returns home, and a free title is rented straight through and must head My
 * Movies.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.CarrierBillingResultActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmCarrierBillingActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmRentalActivity;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.HtmlViewActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 25: a rental billed by the carrier: the confirm screen (movie, price, phone number, terms,
 * cancel), the result screen, the carrier's refusal and Try Again, then OK back home; a free title
 * goes through and is listed in My Movies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarrierBillingTest {
    @BeforeClass
    public static void carrierBilling() throws Exception {
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void theChargeIsConfirmedSentAndRefused() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // The number the handset reports is the one shown on the confirm screen and in the refusal
        // text.
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley")
                .click(R.id.details_rent_button).click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof ConfirmCarrierBillingActivity);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Iron Valley (2012)", "Price: $4.99",
                "Phone Number: 2065550100", "4.99", "View the Terms and Conditions")));
        app.picture("target/carrier-billing.png");
        app.click(R.id.tc);
        assertTrue(app.top() instanceof HtmlViewActivity);
        assertEquals("Terms & Conditions", app.top().getTitle());
        // finish closes the terms page; settle then lets the confirm screen return to the top
        // before its cancel button is looked up.
        app.top().finish();
        app.settle().click(R.id.cancel_confirm_rent_button);
        assertTrue(app.top() instanceof ConfirmRentalActivity);

        // The first click, on the rental confirmation, opens the carrier confirm screen again. The
        // second click hits that screen's button with the same id and sends the charge.
        app.click(R.id.confirm_rent_button).click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof CarrierBillingResultActivity);
        assertTrue(app.texts().toString(), app.texts().contains(
                "Your purchase request has been sent. The charge will appear on your phone bill once it is confirmed."));
        String refused = "Unable to process payment with Telnova for phone number 2065550100\nError: 600";
        assertEquals(refused, AppDriver.alertMessage());
        app.picture("target/carrier-result.png");
        // The dialog is kept so the next check can prove that Try Again raised a new alert and did
        // not just leave this one up.
        AlertDialog first = AppDriver.alert();
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, AppDriver.alert());
        assertEquals(refused, AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.top() instanceof HomeActivity);

        // This title costs nothing, so confirming goes straight to its details with View Movie,
        // and no carrier screen appears.
        app.search("Paper").tapRow("Paper Planes").click(R.id.details_rent_button).click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("View Movie"));
        List<String> shown = app.back(HomeActivity.class).tab("My Movies").texts();
        // Only the first two texts are compared: the heading, then the newly rented title at the
        // top of the list.
        assertEquals(shown.toString(), List.of("My Movies", "Paper Planes"), shown.subList(0, 2));
    }
}
