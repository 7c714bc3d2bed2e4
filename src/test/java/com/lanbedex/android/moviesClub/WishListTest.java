package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 14: the details screen's wish-list button adds and removes the movie (signed in by carrier
 * billing); with ten titles on the list another add is refused with an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    @BeforeClass
    public static void carrierBilling() throws Exception {
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void theWishListTakesAndDropsAMovieUpToTen() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley");
        Button wish = app.top().findViewById(R.id.details_wishlist_button);
        assertEquals("Add to Wish List", wish.getText().toString());
        app.click(R.id.details_wishlist_button);
        assertEquals("Remove from Wish List", wish.getText().toString());
        app.click(R.id.details_wishlist_button);
        assertEquals("Add to Wish List", wish.getText().toString());

        MovieCollection list = Checkout.getInstance().secondaryCatalog;
        for (int i = 0; i < 10; i++) {
            Movie other = new Movie("Other " + i);
            other.movieKey = "60" + i;
            list.addMovie(other);
        }
        app.click(R.id.details_wishlist_button);
        assertNotNull(AppDriver.alert());
        TextView message = AppDriver.alert().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("maximum number of wish list movies"));
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.texts().toString(), app.texts().contains("Updating Wish List ..."));
        assertEquals("Add to Wish List", wish.getText().toString());
    }
}
