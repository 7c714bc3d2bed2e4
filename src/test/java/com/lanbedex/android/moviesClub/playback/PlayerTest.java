/*
 * Plays an owned movie from its bookmark and taps each control through its real view, advancing
 * the fake clock after every tap so the shown elapsed time can be checked. It then seeks through
 * the seek bar callbacks and leaves and returns to check that the bookmark is saved and resumed.
 * It seeks close to the end so the movie finishes, and checks that a finished player no longer
 * runs the periodic streaming check.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 30: the player's controls, its bookmark, and the end of the movie (behind the licence check). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** A tap on the player's controls, while the movie plays on. */
    static void tap(AppDriver app, int id) {
        app.top().findViewById(id).performClick();
    }

    @Test
    public void theMovieResumesAtItsBookmarkIsControlledAndEnds() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        Owner.post("setmovietime.php", "id=509&offset_movie=130");
        Playback.media(7080000);
        AppDriver app = Playback.playOwnedMovie("Iron Valley", "509");
        // Elapsed plus remaining gives the whole length: 02:01 is 121 s, and 121 s + 1:55:59 (6959
        // s) = 7080 s, the length given to Playback.media in milliseconds.
        assertEquals(List.of("02:01", "-1:55:59", "-30 s", "Play / Pause", "Next"), app.texts());

        tap(app, R.id.play);
        Playback.run(3000);
        assertFalse(Playback.player.isPlaying());
        tap(app, R.id.play);
        Playback.run(1000);
        assertEquals("02:02", app.texts().get(0));
        tap(app, R.id.back30);
        Playback.run(1000);
        // The -30 s control goes back from 02:02 (122 s) to 92 s, and the second of play that
        // follows shows 01:33.
        assertEquals("01:33", app.texts().get(0));
        tap(app, R.id.ff);
        Playback.run(1000);
        assertEquals("1:01:15", app.texts().get(0));
        tap(app, R.id.ff);
        Playback.run(1000);
        tap(app, R.id.ff);
        // The third Next finds no later chapter, so it only shows a toast.
        assertEquals("You are already on the last chapter", ShadowToast.getTextOfLatestToast());

        PlayerActivity screen = (PlayerActivity) app.top();
        SeekBar bar = screen.findViewById(R.id.progress_bar);
        screen.onStartTrackingTouch(bar);
        // The seek bar works in seconds here: progress 200 is shown as 03:20.
        screen.onProgressChanged(bar, 200, true);
        screen.onStopTrackingTouch(bar);
        Playback.run(1000);
        assertEquals("03:20", app.texts().get(0));

        // Leaving the player saves the bookmark; coming back plays on from it.
        app.awayAndBack(() -> Playback.run(30000));
        // The 30 s spent away do not advance playback: the bookmark is 201, which is the 200 s
        // seek plus the one second played before leaving.
        assertEquals("201", Owner.bookmark("509"));
        Playback.run(1000);
        assertTrue(Playback.player.isPlaying());
        assertTrue(app.texts().get(0).startsWith("03:2"));

        // 7070 s is 10 s before the 7080 s end, so the 12 s that follow play past the end. The
        // player then closes and the bookmark goes back to 0.
        screen.onProgressChanged(bar, 7070, true);
        Playback.run(12000);
        app.settle();
        assertFalse(app.top() instanceof PlayerActivity);
        assertEquals("0", Owner.bookmark("509"));

        // The closed player checks the stream no more, however often playback started.
        Owner.post("streamingIdService.php", "type=set&stid=another-device&movieid=509");
        Playback.run(60000);
        app.settle();
        assertNull(AppDriver.alertMessage());
    }
}
