/*
 * Opens a movie's details from the home list and checks its texts and poster. It then recreates
 * the screen, follows the rent and learn-more buttons, and provokes a fetch error for an unknown
 * id. Finally it signs in as an account that has rented the movie, then signs out. The driver's
 * chained calls return the driver, so one line can back out, open a menu and type into the sign-in
 * form. Calls made directly to the service change server state that the app then reads.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.activity.JoinClubActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesSigninActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 13: a movie's details (texts, poster, price lines), Rent asking a signed-out user to sign in,
 * "learn more" opening the club screen; an unknown movie ends in an error alert.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieDetailsTest {
    @Test
    public void theDetailsShowTheMovieAndLeadOn() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley");
        assertTrue(app.top() instanceof MovieDetailsActivity);
        // The price and summary texts contain embedded newlines, so each one is matched as the
        // whole text of a single view.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Iron Valley", "Action (2012)", "1 hr 58 min",
                "Price: $4.99\n(also available: 3D)", "Rental Period: 48 hours", "Rent", "Add to Wish List", "Trailer",
                "Learn more about the club")));
        assertTrue(app.texts().contains("Miners fight back against a steel baron.\n\nStarring: Dax Reed, Lia Moon"));
        assertNotSame(MoviesAppBase.getNonIcon(), ((ImageView) app.top().findViewById(R.id.poster_art)).getDrawable());
        // turning the device makes the screen again, with the same movie
        app.top().recreate();
        app.settle();
        // recreate builds a new activity instance; after settle it must still show the same movie,
        // so whatever identifies the movie has to be kept across recreation.
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Iron Valley"));

        app.click(R.id.details_rent_button);
        // Rent with no user signed in is expected to open the sign-in screen rather than start a
        // rental.
        assertTrue(app.top() instanceof MoviesSigninActivity);
        app.top().finish();
        app.settle().click(R.id.details_learn_more_link);
        assertTrue(app.top() instanceof JoinClubActivity);
        assertTrue(app.texts().contains("Join the Movie Club"));

        // showMovieById is called directly on the app object with an id the service does not know.
        // The alert's message is then read from the platform's standard message view.
        MoviesAppBase.getInstance2().showMovieById("999");
        app.settle();
        assertNotNull(AppDriver.alert());
        TextView message = AppDriver.alert().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Unable to fetch the movie details from the server."));
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Signed in as its owner, the movie has no price line; signed out again, the price is back.
        String owner = AppDriver.register("gus@example.com", "pw");
        // Credits are given to the registered account before the rentmovie call is made as that
        // account.
        AppDriver.service.giveCredits("gus@example.com", 5);
        AppDriver.call(owner, "rentmovie.php", "movieid=509");
        app.top().finish();
        // The chain returns to the details screen, opens the menu entry at index 2 and fills in
        // the sign-in form.
        app.settle().back(MovieDetailsActivity.class).menu(2).type(R.id.signin_email, "gus@example.com");
        app.type(R.id.signin_password, "pw").click(R.id.signin_button).back(MovieDetailsActivity.class);
        // After sign-in, Rent is pressed again. For the owner, the screen shows View Movie and no
        // price line.
        app.click(R.id.details_rent_button).back(MovieDetailsActivity.class);
        assertTrue(app.texts().toString(), app.texts().contains("View Movie") && !app.texts().contains("Price: $4.99\n(also available: 3D)"));
        ListView rows = app.menu(2).top().findViewById(android.R.id.list);
        // Selecting the last row scrolls the menu list so the Sign Out row is laid out and tapRow
        // can find it.
        rows.setSelection(rows.getCount() - 1);
        app.settle().tapRow("Sign Out");
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Price: $4.99\n(also available: 3D)"));
    }
}
