/*
 * Points the carrier's rental page at a page the test server does not serve, so a carrier-billed
 * rental reaches the result screen and gets no answer. Check Status must raise no alert and must
 * show the waiting text. Report a problem opens the help page. Once that page is closed, Cancel
 * Purchase returns to the movie's details with Rent still offered.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.CarrierBillingResultActivity;
import com.lanbedex.android.moviesClub.activity.HtmlViewActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the carrier's page does not answer (here: it is not found), the result screen waits for the
 * charge: Check Status keeps waiting, Report a problem opens help, Cancel Purchase goes back to the movie.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierResultWaitTest {
    @BeforeClass
    public static void carrierPageDown() throws Exception {
        // Both settings are in place before the app is launched, so it starts with carrier billing
        // and the unreachable rental page.
        AppDriver.settings("billing_method=att", "rental_page=down.php");
    }

    @Test
    public void theResultScreenWaitsAndItsButtonsLeadOn() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button)
                .click(R.id.confirm_rent_button).click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof CarrierBillingResultActivity);
        app.click(R.id.check_purchase_status_button);
        // No alert: with no answer the screen keeps waiting and does not report a refusal.
        assertNull(AppDriver.alertMessage());
        assertTrue(app.texts().toString(), app.texts().contains("Waiting for the purchase to be confirmed."));

        app.click(R.id.report_problem);
        assertTrue(app.top() instanceof HtmlViewActivity);
        assertEquals("Help", app.top().getTitle());
        app.top().finish();
        // settle lets the result screen return to the top after the help page finishes, before its
        // cancel button is looked up.
        app.settle().click(R.id.cancel_purchase_button);
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Iron Valley", "Rent")));
    }
}
