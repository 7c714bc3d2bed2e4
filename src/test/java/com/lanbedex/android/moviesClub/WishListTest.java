/*
 * Fills one account's wish list to ten titles through direct service calls. It then opens a
 * movie's details, signs in through the wish-list button, and expects that eleventh add to be
 * refused. Next it opens a movie already on the list and toggles it off and on, watching the
 * button label. The button is looked up again after a new screen opens, since each details screen
 * has its own.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;

import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14: the details screen's wish-list button adds and removes the movie (asking a signed-out
 * user to sign in); with ten titles on the list another add is refused with an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    @Test
    public void theWishListTakesAndDropsAMovieUpToTen() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // Another device of the account has put ten titles on its wish list, Rocket Kids among them.
        String other = AppDriver.register("wish@example.com", "pw");
        // Ten ids are added one call at a time as the other device; Rocket Kids is expected to be
        // among them.
        for (String id : "501 502 503 504 505 506 507 508 510 511".split(" ")) {
            AppDriver.call(other, "wishlist.php", "action=add&movieid=" + id);
        }
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley");
        Button wish = app.top().findViewById(R.id.details_wishlist_button);
        assertEquals("Add to Wish List", wish.getText().toString());
        // While signed out, the button leads to sign-in. After signing in, the add is attempted
        // and refused because the list is full.
        app.click(R.id.details_wishlist_button);
        app.type(R.id.signin_email, "wish@example.com").type(R.id.signin_password, "pw").click(R.id.signin_button);
        assertTrue(AppDriver.alertMessage(), AppDriver.alertMessage().contains("maximum number of wish list movies"));
        app.press(DialogInterface.BUTTON_POSITIVE);
        // After the alert is dismissed, no progress text may remain and the label stays Add.
        assertFalse(app.texts().toString(), app.texts().contains("Updating Wish List ..."));
        assertEquals("Add to Wish List", wish.getText().toString());

        app.top().finish();
        wish = app.settle().tapRow("Rocket Kids").top().findViewById(R.id.details_wishlist_button);
        // Rocket Kids is already on the list, so its details screen starts with Remove.
        assertEquals("Remove from Wish List", wish.getText().toString());
        app.click(R.id.details_wishlist_button);
        // Each click flips the label, showing that both the remove and the following add go
        // through.
        assertEquals("Add to Wish List", wish.getText().toString());
        app.click(R.id.details_wishlist_button);
        assertEquals("Remove from Wish List", wish.getText().toString());
    }
}
