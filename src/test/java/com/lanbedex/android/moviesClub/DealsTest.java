/*
 * Sets a billing option once for the class, then opens the second home tab and checks the order
 * and price lines of the deals list before following three of its rows. After each opened screen
 * the test finishes that screen and settles, so the next tapRow acts on the deals list again.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import com.lanbedex.android.moviesClub.activity.JoinClubActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: the Deals tab (ATT cobrand, with its carrier billing): the first free movie on top, the
 * join-club banner, the other deals after it with their prices; the banner opens the join-club screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {
    /**
     * BeforeClass runs before any test launches the app, so the setting is already in place when
     * the app first reads it.
     */
    @BeforeClass
    public static void carrierBilling() throws Exception {
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void dealsShowTheFreeMovieTheClubBannerAndEveryDeal() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        ActionBar tabs = app.top().getActionBar();
        tabs.selectTab(tabs.getTabAt(1));
        app.settle();
        List<String> shown = app.texts();
        // The first ten texts give the exact row order: the free movie and its two price lines,
        // the banner, then each deal with its regular and club price. The whole list is used as
        // the failure message.
        assertEquals(shown.toString(), List.of("The Quiet Garden", "Regular Price: $0", "Club: $0", "Today's Deals",
                "Paper Planes", "Regular Price: $0.00", "Club: $0.00",
                "Moonlight Detective", "Regular Price: $1.99", "Club: 1 credits (saves up to $1.00)"), shown.subList(0, 10));

        app.tapRow("The Quiet Garden");
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertEquals("The Quiet Garden", app.top().getTitle().toString());
        // Finishing the details screen and settling makes the home screen with the deals list the
        // top activity again.
        app.top().finish();
        app.settle().tapRow("Moonlight Detective");
        assertEquals("Moonlight Detective", app.top().getTitle().toString());
        app.top().finish();
        // The banner is tapped by its text like any row, but it must open the join-club screen
        // rather than a movie.
        app.settle().tapRow("Today's Deals");
        assertTrue(app.top() instanceof JoinClubActivity);
        assertTrue(app.texts().contains("Join the Movie Club"));
    }
}
