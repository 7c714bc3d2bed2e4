/*
 * Without the cobrand setting, Rent opens ConfirmRentalActivity directly instead of a card form.
 * The paid title shows its price, is refused with the rental wording because the account has
 * neither card nor credits, and Cancel returns to its details. The free title, found by search,
 * rents without an alert: its details then offer "View Movie", and My Movies lists it first.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ConfirmRentalActivity;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 23: renting from a movie's details: a paid title is confirmed and refused (no card, no credits);
 * a free title is rented, its details offer to view it and My Movies lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentMovieTest {
    @Test
    public void aPaidTitleIsRefusedAndAFreeOneRented() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("ivy@example.com", "pw");
        MoviesAppBase.getInstance2().saveCredentials("ivy@example.com", "pw");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.top() instanceof ConfirmRentalActivity);
        // The price appears twice: once with its label and once as a bare amount.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Iron Valley (2012)", "Price: $4.99", "4.99")));
        app.picture("target/confirm-rental.png");
        app.click(R.id.confirm_rent_button);
        assertEquals(Payments.RENTAL_REFUSED, AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // Cancel on the confirmation returns to the movie's details.
        app.click(R.id.cancel_confirm_rent_button);
        assertTrue(app.top() instanceof MovieDetailsActivity);

        // Search returns the driver with the results, so the free title can be opened and rented
        // in one chain.
        app.search("Quiet").tapRow("The Quiet Garden").click(R.id.details_rent_button);
        assertTrue(app.texts().contains("Price: $0"));
        app.click(R.id.confirm_rent_button);
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("View Movie"));
        // The free rental must leave no alert behind.
        assertNull(AppDriver.alertMessage());
        // Goes back to HomeActivity, then to the My Movies tab, which should now list the rental
        // under its header.
        List<String> shown = app.back(HomeActivity.class).tab("My Movies").texts();
        assertEquals(shown.toString(), List.of("My Movies", "The Quiet Garden"), shown.subList(0, 2));
    }
}
