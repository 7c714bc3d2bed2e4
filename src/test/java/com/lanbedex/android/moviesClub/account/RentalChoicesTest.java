/*
 * Drives a non-member holding ten credits from the movie list into the rental confirmation with 3D
 * turned on. It first checks the standard and 3D prices and the club offer. It then switches
 * between the plan and 3D choices and watches the total change. The settings call runs once before
 * the test, so every app launched in it has 3D enabled. The helper total reads the charge field
 * from whichever activity is on top, so it must be called after the click whose effect it checks.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rental confirmation's choices for a non-member with credits (3D on): the standard and 3D
 * prices in credits, a club plan's price as the total and back, and the 3D version rented for its credits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentalChoicesTest {
    /**
     * Runs once for the class, before any app is launched, so the launched app already sees the 3D
     * setting.
     */
    @BeforeClass
    public static void threeD() throws Exception {
        AppDriver.settings("use_3d=true");
    }

    @Test
    public void plansAndTheThreeDVersionChangeWhatIsCharged() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("lou@example.com", "pw");
        AppDriver.service.giveCredits("lou@example.com", 10);
        // Saved before launch, so the app starts out holding this account's credentials.
        MoviesAppBase.getInstance2().saveCredentials("lou@example.com", "pw");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Standard: 3 credits", "3D: 4 credits",
                "Rent Iron Valley for $3.99 as a club member ($5.99 for 3D) and save on other movies too!")));
        // With no plan chosen, the standard price in credits is the total.
        assertEquals("3 credits", total(app));
        app.picture("target/confirm-rental-3d.png");

        // Choosing plan b turns the total into that plan's money price. Choosing plan d brings
        // back the 3 credits, and the 3D choice raises the total to the 4 credits that are then
        // charged.
        assertEquals("12.99", total(app.click(R.id.ccc_radio_button_b)));
        assertEquals("3 credits", total(app.click(R.id.ccc_radio_button_d)));
        assertEquals("4 credits", total(app.click(R.id.radiobutton_three_d)));
        app.click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof MovieDetailsActivity && app.texts().contains("View Movie"));
        // The 10 credits given, minus the 4 charged for the 3D rental, leave the 6 shown on the
        // account screen opened from menu entry 2.
        assertTrue(app.menu(2).texts().contains("Credits: 6"));
    }

    /**
     * Reads the charge field from the current top activity; the cast holds because
     * total_charge_amount is a TextView on the confirmation screen.
     */
    private static String total(AppDriver app) {
        return ((TextView) app.top().findViewById(R.id.total_charge_amount)).getText().toString();
    }
}
