/*
 * Drives one movie through the player's failure paths with Robolectric's fake MediaPlayer. The
 * first open fails and is retried at the bookmark. A scheduled buffer underrun shows the buffering
 * overlay and then clears it. A later error finds the stream unopenable and closes the player. The
 * media-info provider decides every open: it fails the first one and every one after unplayable is
 * set, and opens counts the tries.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Window;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The player's rules: a stored quality the movie lacks, a stream that fails to open, a stall, and
 * a stream that cannot be played at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PlayerRulesTest {
    @Test
    public void failuresAreRetriedWhereTheMovieWasAndStallsShowTheBufferingOverlay() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "505");
        Owner.post("setmovietime.php", "id=505&offset_movie=130");
        Playback.media(5700000);
        Playback.media.scheduleBufferUnderrunAtOffset(125000, 8000);
        // One-element arrays let the lambda below change the count and the flag, because a lambda
        // can only capture effectively final locals.
        int[] opens = {0};
        boolean[] unplayable = {false};
        ShadowMediaPlayer.setMediaInfoProvider(source -> opens[0]++ == 0 || unplayable[0] ? null : Playback.media);

        // The stored quality (one a 3D title has) is not among this movie's streams; the first open fails.
        AppDriver app = Playback.startRefused("Laugh Factory");
        PrefUtil.setStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.stream_quality", "3D");
        Playback.playBehindLicence(app, "505");
        // Two opens mean exactly one retry after the failed first one. 02:01 is what PlayerTest
        // shows for the same stored offset, so the retry resumed at the bookmark.
        assertEquals(2, opens[0]);
        assertEquals("02:01", app.texts().get(0));

        // Playback runs on from about 02:01, so the underrun at 125 s starts about 4 s in and
        // lasts 8 s. The overlay is therefore up at 7 s and gone at 15 s, past 126 s.
        Playback.run(7000);
        assertTrue(app.texts().contains("Buffering ..."));
        Playback.run(8000);
        assertFalse(app.texts().contains("Buffering ..."));
        assertTrue(Playback.player.getCurrentPosition() > 126000);

        // From here every open fails, so the player cannot recover from this error and gives up
        // with an alert.
        unplayable[0] = true;
        Playback.shadow().invokeErrorListener(1, 0);
        app.settle();
        assertEquals("Unable to stream the movie. Please try again later.", shadowOf(AppDriver.alert()).getMessage().toString());
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.top() instanceof PlayerActivity);

        // A player brought back without its controller (after the process was restarted) opens its menu.
        PlayerActivity restored = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertTrue(restored.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(restored)));
    }
}
