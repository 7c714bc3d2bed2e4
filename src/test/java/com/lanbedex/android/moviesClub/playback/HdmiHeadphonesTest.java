/*
 * Plays an owned movie behind the licence check, then sends the two broadcasts that interrupt
 * playback. An audio-becoming-noisy broadcast pauses the movie, and the play button resumes it. An
 * external-display broadcast with an HDMI cable pauses it behind a dialog, and the dialog's
 * negative button leaves the player screen.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 32: unplugged headphones pause the movie; an HDMI cable pauses it behind a dialog. */
@RunWith(RobolectricTestRunner.class)
public class HdmiHeadphonesTest {
    @Test
    public void headphonesOutPauseAndAnHdmiCableStopsTheMovie() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        // Set before playOwnedMovie so the player it creates gets this 7080000 ms media.
        Playback.media(7080000);
        AppDriver app = Playback.playOwnedMovie("Iron Valley", "509");

        // Sent as the system does when headphones are pulled out; 100 ms of clock lets the
        // receiver pause the player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Playback.run(100);
        assertFalse(Playback.player.isPlaying());
        // The play control resumes the same player object, which Playback kept from its create
        // listener.
        PlayerTest.tap(app, R.id.play);
        assertTrue(Playback.player.isPlaying());

        // The HDMI extra set to 1 and the HDCP extra set to 0 are what trigger the pause and the
        // disconnect dialog.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.motorola.intent.action.externaldisplaystate")
                .putExtra("hdmi", 1).putExtra("hdcp", 0));
        Playback.run(100);
        assertFalse(Playback.player.isPlaying());
        assertEquals("Please disconnect the HDMI cable to enable movie playback.", shadowOf(AppDriver.alert()).getMessage().toString());
        // The dialog's negative button closes the player screen instead of waiting for the cable.
        app.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.top() instanceof PlayerActivity);
    }
}
