/*
 * Changes the club plan with carrier billing set once before the test. Choosing plan b opens the
 * carrier confirm screen. That screen must list the current and new plans, the cost, the phone
 * number and the SMS notice, and link to the terms. Confirming meets the refusal alert, whose
 * negative button returns home. Once the service is set to accept payment, choosing plan d goes
 * through without an alert, drops the session token and opens the credit card screen. The account
 * screen then shows the membership as canceled.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ChangeCreditCardActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmCarrierPlanChangeActivity;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.HtmlViewActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 25: changing the club plan through the carrier: the confirm screen (plans, costs, phone
 * number, SMS fine print, terms), the carrier refusing the new plan; cancelling a plan goes through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarrierPlanChangeTest {
    @BeforeClass
    public static void carrierBilling() throws Exception {
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void aNewPlanIsRefusedAndACancelGoesThrough() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Carrier.phone("2065550100");
        // Opens the plan screen from menu entry 2, picks plan b and purchases it, which leads to
        // the carrier's confirmation.
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Change Club Plan")
                .click(R.id.ccc_radio_button_b).click(R.id.ccc_purchase_button);
        assertTrue(app.top() instanceof ConfirmCarrierPlanChangeActivity);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("No Club. Individual rentals only",
                "Club Plus: 8 credits per month for $12.99", "You will be charged $12.99 for 8 credits", "$12.99",
                "Phone Number: 2065550100", "An SMS will be sent to your phone to confirm your account.\nMsg&Data rates may apply.")));
        app.picture("target/carrier-plan-change.png");
        app.click(R.id.tc);
        assertTrue(app.top() instanceof HtmlViewActivity);
        assertEquals("Terms & Conditions", app.top().getTitle());
        app.top().finish();

        String refused = "Unable to process payment with Telnova for phone number 2065550100\nError: 600";
        // settle brings the confirm screen back on top after the terms page closes, before the
        // confirm button is looked up.
        app.settle().click(R.id.confirm_change_club_btn);
        assertEquals(refused, AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.top() instanceof HomeActivity);

        // After this call the service accepts the charge, as the missing alert after the next
        // confirmation shows.
        AppDriver.service.setPaid(null, 1, "");
        app.menu(2).tapRow("Change Club Plan").click(R.id.ccc_radio_button_d).click(R.id.ccc_purchase_button);
        // Plan d is the cancel choice here, and the screen now lists Club Basic as the current
        // plan.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Club Basic: 4 credits per month for $7.99", "None")));
        app.click(R.id.confirm_change_club_btn);
        assertNull(AppDriver.alertMessage());
        assertTrue(app.top() instanceof ChangeCreditCardActivity);
        // The cancellation clears the session token, and the app moves on to the credit card
        // screen.
        assertFalse(MoviesAppBase.getInstance2().hasSessionToken());
        app.top().finish();
        // Closing the card screen and settling brings the earlier screen back before the account
        // screen is opened again.
        app.settle().menu(2);
        assertTrue(app.texts().toString(), app.texts().contains("Membership: Canceled"));
    }
}
