/*
 * Walks a member with a plan and card on file from My Account to Change Club Plan, switches plans
 * and confirms the switch. The first radio must read Club Basic marked as the current plan, and
 * the purchase button starts disabled. Picking the second radio and purchasing opens
 * ConfirmPlanChangeActivity, whose first four texts name the current and the new plan, each under
 * its label. Confirming is expected to end in Payments.REFUSED, the same refusal the card form
 * gets.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ConfirmPlanChangeActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 22: a member with a card on file picks another plan; the confirmation shows the current and the
 * new plan; the change is sent with the payment body and refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeClubPlanTest {
    @Test
    public void anotherPlanIsConfirmedAndRefused() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("hal@example.com", "pw");
        // Sets the account's paid state and a card number directly on the service, so the plan
        // screen has a current plan and a card on file.
        AppDriver.service.setPaid("hal@example.com", 1, "4111111111111111");
        MoviesAppBase.getInstance2().saveCredentials("hal@example.com", "pw");
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Change Club Plan");
        assertEquals("Club Basic: 4 credits per month for $7.99 (Current Plan)",
                ((TextView) app.top().findViewById(R.id.ccc_radio_button_a)).getText().toString());
        // The button starts disabled; another plan must be picked before it can be used.
        assertFalse(app.top().findViewById(R.id.ccc_purchase_button).isEnabled());
        app.picture("target/change-club-plan.png");

        // Each click returns the driver, so picking the plan and purchasing chain in one line.
        app.click(R.id.ccc_radio_button_b).click(R.id.ccc_purchase_button);
        assertTrue(app.top() instanceof ConfirmPlanChangeActivity);
        assertEquals(app.texts().toString(), List.of("Current plan:", "Club Basic: 4 credits per month for $7.99",
                "New plan:", "Club Plus: 8 credits per month for $12.99"), app.texts().subList(0, 4));
        // The new plan's price also appears as a text of its own.
        assertTrue(app.texts().contains("$12.99"));
        app.picture("target/confirm-plan-change.png");
        app.click(R.id.confirm_change_club_btn);
        // The change is sent and refused by the service, and the refusal arrives as an alert.
        assertEquals(Payments.REFUSED, AppDriver.alertMessage());
    }
}
