/*
 * Drives the app under Robolectric from a signed-in account to the Account History screen and
 * checks the screen's text rows. The account is prepared on the movie service before launch:
 * registered with a rental and a wish, given five credits, and its credentials saved in the app.
 * The rented title must lead the list. The two credit rows are located by their offset from the
 * "Credit Purchase History" header, so they depend on how many rows each transaction takes.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.TwinMovieListActivity;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: the account history lists the rented movies, then the credit transactions, and stays open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountHistoryTest {
    @Test
    public void theHistoryShowsRentalsThenCredits() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Accounts.withMovies("hal@example.com", "pw");
        AppDriver.service.giveCredits("hal@example.com", 5);
        MoviesAppBase.getInstance2().saveCredentials("hal@example.com", "pw");
        // menu(2) is the item these tests use to reach My Account, whose "Account History" row
        // opens the history screen.
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Account History");
        assertTrue(app.top() instanceof TwinMovieListActivity);
        // The history must open without any alert showing.
        assertNull(AppDriver.alertMessage());
        List<String> shown = app.texts();
        // Writes a picture of the screen under target; it plays no part in the asserts.
        app.picture("target/account-history.png");
        assertEquals(shown.toString(), List.of("Movies", "The Quiet Garden"), shown.subList(0, 2));
        int credits = shown.indexOf("Credit Purchase History");
        // With the header at index 9, the first transaction's cost and credits are read at 11 and
        // 12, and the second's at 14 and 15; the rows in between are not checked. A missing header
        // gives -1 and a wrong slice, and the failure message prints the whole list.
        assertEquals(shown.toString(), List.of("Cost: $0.00", "Credits: 0"), shown.subList(credits + 2, credits + 4));
        // The +5 row is the grant made by giveCredits, shown at no cost.
        assertEquals(shown.toString(), List.of("Cost: $0.00", "Credits: +5"), shown.subList(credits + 5, credits + 7));
    }
}
