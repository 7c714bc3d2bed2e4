/*
 * Drives the app from a launch with the terms already agreed, switches to the last home tab and
 * checks its category list. It then follows one category to its movie list and one movie to its
 * details. Screen texts are read only after settle, and each tap is checked against the activity
 * that top returns next.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActionBar;

import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the Browse tab's categories (clubmenu 1511), then a category's movie list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void aCategoryOpensItsMovieList() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        Activity home = app.top();
        ActionBar tabs = home.getActionBar();
        // Index 3 is the fourth and last tab; selecting it through the ActionBar and then settling
        // lets the tab's list fill before its texts are read.
        tabs.selectTab(tabs.getTabAt(3));
        app.settle();
        List<String> shown = app.texts();
        // Only the first six texts are compared, so rows or views after Classics do not affect the
        // result.
        assertEquals(List.of("Club", "Action", "Comedy", "Drama", "Family", "Classics"), shown.subList(0, 6));
        // The loading text being gone shows the category list has replaced its placeholder; the
        // full texts become the failure message.
        assertFalse(shown.toString(), shown.contains("Loading ..."));
        assertFalse(home.isFinishing());

        app.tapRow("Comedy");
        // The tap is expected to open a new activity; top returns it, so the title is read from
        // the list screen rather than from home.
        assertTrue(app.top() instanceof MoviesListActivity);
        assertEquals("Comedy", app.top().getTitle().toString());
        assertTrue(app.texts().containsAll(List.of("Laugh Factory", "Summer Camp Chaos")));
        app.tapRow("Summer Camp Chaos");
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().contains("Comedy (2010)"));
    }
}
