/*
 * Opens a trailer from the movie details and checks that it buffers until a surface is attached,
 * then plays, then returns to the details screen once it ends.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: a movie's trailer plays from its details, through the local proxy, to its end. */
@RunWith(RobolectricTestRunner.class)
public class TrailerTest {
    @Test
    public void theTrailerPlaysFromTheDetailsToItsEnd() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Playback.media(90000);
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_trailer_button);
        assertTrue(app.top() instanceof PlayerActivity);
        assertTrue(app.texts().contains("Buffering ..."));

        Playback.surface(app.top());
        Playback.run(1500);
        assertTrue(Playback.player.isPlaying());
        List<String> shown = app.texts();
        // Elapsed and remaining add up to the length: 1 s shown plus 1:29 left is the 90 s given
        // to Playback.media.
        assertEquals(shown.toString(), List.of("00:01", "-01:29", "-30 s", "Play / Pause", "Next"), shown);

        // Another 90 s runs past the end of the 90 s trailer, after which the player closes.
        Playback.run(90000);
        app.settle();
        assertTrue(app.top() instanceof MovieDetailsActivity);
    }
}
