/*
 * Launches the app, then sends it the two intents another app would use: one names a movie by id,
 * the other a folder by id. Each must bring the matching screen to the top with that item's
 * content.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: another app asks to show a movie or a folder. */
@RunWith(RobolectricTestRunner.class)
public class ExternalIntentsTest {
    @Test
    public void viewMovieOpensItsDetailsAndViewFolderItsList() throws Exception {
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        AppDriver app = new AppDriver().launch();
        // The movie id travels as a string extra, and the details screen must show that movie's
        // title.
        app.send(new Intent("com.lanbedex.android.moviesClub.VIEW_MOVIE").putExtra("movie_id", "502"));
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Harbor Lights"));

        app.send(new Intent("com.lanbedex.android.moviesClub.VIEW_FOLDER").putExtra("folder_id", "2002"));
        assertTrue(app.top() instanceof MoviesListActivity);
        // The folder screen must show both its heading and a title from its list.
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.List.of("Comedy", "Laugh Factory")));
    }
}
