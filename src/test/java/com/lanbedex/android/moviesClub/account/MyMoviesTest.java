/*
 * Checks My Movies for an account that Accounts.withMovies gave a rental and a wish. Signed out,
 * the screen shows the sign-in panel. After signing in from that panel, the rented title appears
 * under the "My Movies" header and the wished title under "Wish List". Tapping the wished title
 * opens its details.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 16: My Movies shows the sign-in panel, then the rented movies and the wish list under their headers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMoviesTest {
    @Test
    public void rentedMoviesAndWishListShowOnceSignedIn() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Accounts.withMovies("dee@example.com", "pw");
        AppDriver app = new AppDriver().launch().tab("My Movies");
        assertTrue(app.texts().toString(), app.texts().contains("Sign in to see your movies."));
        app.picture("target/my-movies-signed-out.png");

        app.click(R.id.signin);
        app.type(R.id.signin_email, "dee@example.com");
        app.type(R.id.signin_password, "pw").click(R.id.signin_button);
        List<String> shown = app.texts();
        // The list starts with its header, so the rented title is at index 1.
        assertEquals(shown.toString(), List.of("My Movies", "The Quiet Garden"), shown.subList(0, 2));
        // Index 2, the row between the two sections, is not checked.
        assertEquals(shown.toString(), List.of("Wish List", "Iron Valley"), shown.subList(3, 5));
        app.picture("target/my-movies.png");

        app.tapRow("Iron Valley");
        assertTrue(app.top() instanceof MovieDetailsActivity && app.texts().contains("Iron Valley"));
    }
}
