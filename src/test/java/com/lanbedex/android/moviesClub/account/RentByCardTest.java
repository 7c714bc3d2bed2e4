/*
 * Tests renting by card with the cobrand setting applied for the class. A member with no card on
 * file who presses Rent gets ChangeCreditCardActivity titled "Rent Movie", headed by the movie's
 * title and price, and the filled card is refused by the service. Once the service records a card
 * for the account, Rent goes to ConfirmRentalActivity instead, and confirming returns to the
 * details screen offering "View Movie".
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ChangeCreditCardActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmRentalActivity;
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
 * Renting by card (a cobrand other than ATT): without a card on file Rent opens the card form with
 * the movie, whose payment is refused; with a card on file it goes to the confirmation and rents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentByCardTest {
    @BeforeClass
    public static void otherCobrand() throws Exception {
        AppDriver.settings("cobrand=VIDSPARK");
    }

    @Test
    public void theCardFormComesFirstUntilACardIsOnFile() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("max@example.com", "pw");
        MoviesAppBase.getInstance2().saveCredentials("max@example.com", "pw");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.top() instanceof ChangeCreditCardActivity);
        assertEquals("Rent Movie", app.top().getTitle().toString());
        // The form opens with the movie's title and year, then its price.
        assertEquals(List.of("Iron Valley (2012)", "Price: $4.99"), app.texts().subList(0, 2));
        app.picture("target/rent-by-card.png");
        // Payments.card fills the form and returns the driver, so the purchase click follows in
        // the same line.
        Payments.card(app).click(R.id.ccc_purchase_button);
        assertEquals(Payments.REFUSED, AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Gives the account a card on file at the service; from then on Rent skips the card form.
        AppDriver.service.setPaid("max@example.com", 0, "4111111111111111");
        // Visits My Account, then goes back to the movie's details for a second Rent.
        app.menu(2);
        app.back(MovieDetailsActivity.class).click(R.id.details_rent_button);
        assertTrue(app.top() instanceof ConfirmRentalActivity);
        app.click(R.id.confirm_rent_button);
        // A successful rental returns to the details screen, which now offers to view the movie.
        assertTrue(app.top() instanceof MovieDetailsActivity && app.texts().contains("View Movie"));
    }
}
