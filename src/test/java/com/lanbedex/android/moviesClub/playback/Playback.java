/*
 * Drives Robolectric's media player, surface and main-looper clock for the player screen. media
 * fixes what every new player opens and keeps the most recently created player in a static field
 * for tests to inspect. playOwnedMovie chains startRefused, which reaches the licence refusal and
 * dismisses it, with playBehindLicence, which launches the movie directly, raises the surface and
 * runs the clock for 1.5 s.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.model.Movie;
import com.lanbedex.club.text.MoviesAppBase;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Drives Robolectric's media player and surface the way a device would, for the player screen. */
final class Playback {
    /**
     * The most recently created MediaPlayer, set by media's create listener; null until a player
     * is created after media was called.
     */
    static MediaPlayer player;
    static ShadowMediaPlayer.MediaInfo media;

    /** Every stream the player opens is this media of the given length; the last player is kept. */
    static void media(int durationMs) {
        // The second argument is the preparation delay in milliseconds, so a player is prepared
        // 100 ms after it starts preparing.
        media = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        // The provider returns the field's value at each call, so a later media call changes what
        // every later player opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    static ShadowMediaPlayer shadow() {
        return shadowOf(player);
    }

    /** The player screen's surface comes up, as the window system would make it. */
    static void surface(Activity screen) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.video)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or removes others during
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Lets the device clock run. */
    static void run(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the owned movie's chapters from its details, starts it there (the licence is refused),
     * then starts the player as the licence's reply would: behind the licence check.
     */
    static AppDriver playOwnedMovie(String title, String movieId) throws Exception {
        // The refusal is dismissed before the player is launched, so the player screen ends up on
        // top.
        return playBehindLicence(startRefused(title), movieId);
    }

    /** Starts the owned movie from its chapters screen, and takes note of the licence refusal. */
    static AppDriver startRefused(String title) throws Exception {
        AppDriver app = new AppDriver().launch().tapRow(title).click(R.id.details_rent_button);
        app.click(R.id.chapters_start_movie);
        // Fails at once, listing the shown texts, if starting did not end in an alert.
        if (AppDriver.alert() == null) throw new IllegalStateException("no licence refusal: " + app.texts());
        return app.press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts the player for the movie as the licence's reply would, and lets it play. */
    static AppDriver playBehindLicence(AppDriver app, String movieId) {
        Movie movie = MoviesAppBase.getInstance2().getTracker().get(movieId);
        // launchMovie is called directly, as the licence reply would call it, so the refused
        // licence does not block playback.
        MoviesAppBase.getInstance2().launchMovie(movie);
        app.settle();
        surface(app.top());
        // 1500 ms covers the 100 ms preparation delay set in media, so the player has started
        // before the test goes on.
        run(1500);
        return app;
    }
}
