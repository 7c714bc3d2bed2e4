/*
 * Holds setup steps shared by the account tests: building an account through the service's own
 * pages, and reading back the credentials the app keeps. Call withMovies before the app is
 * launched.
 */
package com.lanbedex.android.moviesClub.account;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.MoviesAppBase;

/** Steps the account tests share: accounts made at the stand-in and the stored sign-in. */
final class Accounts {
    private Accounts() {
    }

    /** An account that rented the free title The Quiet Garden and wishes for Iron Valley. */
    static void withMovies(String email, String password) throws Exception {
        // register returns the session that both later calls must carry.
        String session = AppDriver.register(email, password);
        AppDriver.call(session, "rentmovie.php", "movieid=507");
        AppDriver.call(session, "wishlist.php", "movieid=509&action=add");
    }

    /** The e-mail and password the app keeps for its silent sign-in. */
    static String stored() {
        MoviesAppBase app = MoviesAppBase.getInstance2();
        // Joins the two values with a slash so a test compares one string; a cleared password
        // shows as "null", because string concatenation prints a null reference that way.
        return app.getUserEmail() + "/" + app.getUserPassword();
    }
}
