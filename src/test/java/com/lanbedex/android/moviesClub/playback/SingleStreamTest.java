/*
 * Plays an owned movie while the fake service reports first another device streaming it, then a
 * download of it elsewhere. The clock runs 60 s each time so the player's periodic check sees the
 * change. The streaming conflict pauses playback until the alert's positive button continues it
 * and takes the stream back. The download conflict's negative button closes the player.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 31: while a movie plays, the periodic streaming check stops it when another device streams or downloads it. */
@RunWith(RobolectricTestRunner.class)
public class SingleStreamTest {
    @Test
    public void anotherDevicesStreamPausesTheMovieUntilContinuedAndADownloadElsewhereClosesIt() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        Playback.media(7080000);
        AppDriver app = Playback.playOwnedMovie("Iron Valley", "509");

        Owner.post("streamingIdService.php", "type=set&stid=another-device&movieid=509");
        Playback.run(60000);
        app.settle();
        assertFalse(Playback.player.isPlaying());
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("Your account is already streaming"));
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Playback.player.isPlaying());
        // Continuing claims the stream for this device, so the other device's own check is now
        // refused with error 625.
        assertTrue(Owner.check("509", "another-device").contains("<error>625"));

        AppDriver.service.downloadedElsewhere("ann@example.com", "509");
        Playback.run(60000);
        app.settle();
        assertFalse(Playback.player.isPlaying());
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("Your account has already downloaded this movie"));
        app.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.top() instanceof PlayerActivity);
    }
}
