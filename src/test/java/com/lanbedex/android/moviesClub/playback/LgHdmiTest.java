/*
 * Runs the app as LgPhone, whose package manager resolves the bridge's HDMI status request. The
 * test checks that starting a movie broadcasts that request. A bridge reply of 1 blocks the start
 * with the HDMI dialog, and a reply of 0 lets it go on to the licence refusal. During play, an
 * HDMI plug broadcast pauses the movie behind the same dialog.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lanbedex.android.moviesClub.AndroidMoviesClub;
import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.UiStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 32 on a phone with the LG HDMI bridge: the app asks it before a movie starts, and hears the cable during play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LgHdmiTest.LgPhone.class)
public class LgHdmiTest {
    /** The app on a phone where the LG bridge answers HDMI status requests. */
    public static class LgPhone extends AndroidMoviesClub {
        /**
         * The resolve info must be added before super.onCreate, so the app finds the bridge during
         * its own creation.
         */
        @Override
        public void onCreate() {
            ResolveInfo bridge = new ResolveInfo();
            bridge.activityInfo = new ActivityInfo();
            bridge.activityInfo.packageName = "com.lge.bridge";
            bridge.activityInfo.name = "com.lge.bridge.HdmiStatus";
            // Any intent with the request action now resolves to the bridge's activity through the
            // shadow package manager.
            shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent("com.lge.bridge.HDMI_STATUS_REQUEST"), bridge);
            super.onCreate();
        }
    }

    /**
     * Sends one broadcast as the bridge or the system would, with a single int extra.
     */
    static void bridge(String action, String extra, int value) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(extra, value));
    }

    @Test
    public void aConnectedCableStopsTheMovieBeforeItStartsAndPausesItDuringPlay() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        Playback.media(7080000);
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);

        app.click(R.id.chapters_start_movie);
        // The shadow application records every broadcast sent, so the request shows up among them.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lge.bridge.HDMI_STATUS_REQUEST".equals(i.getAction())));
        // Replies with status 1 while the start is waiting, and settling delivers the reply, which
        // brings up the disconnect dialog.
        bridge("com.lge.bridge.HDMI_STATUS", "status", 1);
        app.settle();
        assertEquals("Please disconnect the HDMI cable to enable movie playback.", shadowOf(AppDriver.alert()).getMessage().toString());
        app.press(DialogInterface.BUTTON_NEGATIVE);

        app.click(R.id.chapters_start_movie);
        // Status 0 lets the same start continue, through to the licence refusal.
        bridge("com.lge.bridge.HDMI_STATUS", "status", 0);
        app.settle();
        assertEquals(UiStrings.appErrorMessage, shadowOf(AppDriver.alert()).getMessage().toString());
        app.press(DialogInterface.BUTTON_POSITIVE);

        Playback.playBehindLicence(app, "509");
        // The system's HDMI plug broadcast with state 1 during play pauses the player after 100 ms
        // and brings up the dialog.
        bridge("android.intent.action.HDMI_PLUG", "state", 1);
        Playback.run(100);
        assertFalse(Playback.player.isPlaying());
        assertEquals("Please disconnect the HDMI cable to enable movie playback.", shadowOf(AppDriver.alert()).getMessage().toString());
    }
}
