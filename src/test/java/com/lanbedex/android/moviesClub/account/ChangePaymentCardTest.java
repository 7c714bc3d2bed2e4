/*
 * Drives the Change Payment Method form reached from My Account. Submitting it empty must name
 * every missing field in one alert. Submitting it after Payments.card has filled it must be
 * refused by the service, and Cancel must return to MyAccountActivity. Each alert is dismissed
 * with its positive button before the form is used again.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ChangeCreditCardActivity;
import com.lanbedex.android.moviesClub.activity.MyAccountActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: My Account's payment card form: the missing fields named, the filled form refused, Cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePaymentCardTest {
    @Test
    public void aNewCardIsCheckedSentAndRefused() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("jo@example.com", "pw");
        MoviesAppBase.getInstance2().saveCredentials("jo@example.com", "pw");
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Change Payment Method");
        assertTrue(app.top() instanceof ChangeCreditCardActivity);
        assertEquals("Change Payment Method", app.top().getTitle().toString());
        app.picture("target/change-card.png");

        app.click(R.id.ccc_purchase_button);
        // The fields are listed in the form's order, each on its own tab-indented line ending in a
        // newline, so the message must match character for character.
        assertEquals("Please enter the missing fields:\n\tfirst name\n\tlast name\n\tcredit card number\n"
                + "\tsecurity code (cvv)\n\tbilling zip code\n", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // Payments.card fills exactly the five fields the alert above named.
        Payments.card(app).click(R.id.ccc_purchase_button);
        assertEquals(Payments.REFUSED, AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Cancel discards the form and returns to My Account.
        app.click(R.id.ccc_cancel_button);
        assertTrue(app.top() instanceof MyAccountActivity);
    }
}
