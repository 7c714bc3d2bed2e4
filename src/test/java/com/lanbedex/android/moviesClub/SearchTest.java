/*
 * Sends queries through the driver's search and checks the result list and the empty-result line.
 * It then reads the recent queries back from the app's search suggestions provider. Last, it stops
 * the service so the next search fails. The driver's texts include the list title at the end, so
 * exact comparisons must include it.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: a query from the search box lists search.php's results, a result opens its details, and
 * the query is kept among the recent searches; no match says so, and a failed search is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void aSearchListsItsResultsAndIsRemembered() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch().search("night");
        assertTrue(app.top() instanceof MoviesListActivity);
        assertEquals("Search Results for: night", app.top().getTitle().toString());
        // This is an exact list: the single result's three texts, then the title text last.
        assertEquals(List.of("Night Train", "Rex Cole", "2009 - Action", "Search Results for: night"), app.texts());
        app.tapRow("Night Train");
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertEquals("Night Train", app.top().getTitle().toString());

        app.search("zzz");
        assertEquals(List.of("Sorry, no results returned for: zzz", "Search Results for: zzz"), app.texts());

        List<String> recent = new ArrayList<>();
        // Querying the suggestions URI with an empty selection argument is expected to return the
        // saved queries; try-with-resources closes the cursor.
        try (Cursor c = app.top().getContentResolver().query(Uri.parse(
                "content://com.lanbedex.android.clientapi.search.Authority/search_suggest_query"), null, null, new String[] {""}, null)) {
            while (c.moveToNext()) {
                recent.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        // containsAll ignores order and extra entries, so queries saved earlier do not affect the
        // check.
        assertTrue(recent.toString(), recent.containsAll(List.of("night", "zzz")));

        // With the service stopped, the search request fails. The alert appears only after that
        // failure is handled, so settle is repeated up to twenty times until it shows.
        AppDriver.service().stop();
        app.search("rocket");
        for (int i = 0; i < 20 && AppDriver.alert() == null; i++) {
            app.settle();
        }
        assertNotNull(AppDriver.alert());
        // A failed search must raise an alert, not the no-results line that an empty reply
        // produces.
        assertFalse(app.texts().toString(), app.texts().contains("Sorry, no results returned for: rocket"));
    }
}
