/*
 * Checks the gates before a movie's stream starts. With the Wi-Fi-only preference on and no Wi-Fi,
 * starting shows a refusal. Its OK button leaves the chapters screen usable, and its neutral
 * button opens the Wi-Fi settings, with the start retried when the app returns on Wi-Fi. The test
 * then marks the movie as downloaded on another device, which blocks streaming. Last, it checks
 * MoviesAppBase's access-point rule directly against the whitelist setting.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.UiStrings;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.util.PrefUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The checks before a movie starts: Wi-Fi only (OK leaves the screen usable, the Wi-Fi settings
 * retry on return), a movie downloaded on another device, and the handset's access point.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaptersRulesTest {
    @BeforeClass
    public static void wifiSupported() throws Exception {
        // Both settings are set before class: Wi-Fi support enables the Wi-Fi-only rule, and the
        // whitelist names the one access point that allows playback.
        AppDriver.settings("support_wifi=true", "current_apn_whitelist=wap.example");
    }

    @Test
    public void wifiOnlyStopsAStreamOffWifiAndAMovieDownloadedElsewhereIsNotStreamed() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        // Turns on the Wi-Fi-only preference under the app's name before launch, while the test
        // device has no Wi-Fi network.
        PrefUtil.setBooleanPreference(ClubStrings.appName, "com.lanbedex.android.moviesClub.wifidownload", true);
        // For an owned movie, the details screen's rent button opens the chapters screen, as
        // ChaptersTest checks.
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);

        app.click(R.id.chapters_start_movie);
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("Streaming is currently disabled over 3G/4G."));
        app.press(DialogInterface.BUTTON_POSITIVE);
        // After OK, no loading text remains, so the screen did not start the stream.
        assertFalse(app.texts().toString(), app.texts().contains("Loading ..."));

        app.click(R.id.chapters_start_movie);
        // The neutral button opens the Wi-Fi settings. Then run(0) only runs the main-looper tasks
        // already due, without moving the clock.
        AppDriver.alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Playback.run(0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // While nothing streams from this device, the answer to another device's check carries
        // error 200.
        assertTrue(Owner.check("509", "another-device").contains("<error>200"));

        // Back from the settings on Wi-Fi, the stream is tried again and runs to the licence refusal.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network becomes Wi-Fi while the app is away, so on return the start is retried. It
        // passes the Wi-Fi rule and ends at the licence refusal.
        app.awayAndBack(() -> shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals(UiStrings.appErrorMessage, shadowOf(AppDriver.alert()).getMessage().toString());
        app.press(DialogInterface.BUTTON_POSITIVE);

        // From here the service reports the movie as downloaded elsewhere, and the next start is
        // refused with that message before any stream.
        AppDriver.service.downloadedElsewhere("ann@example.com", "509");
        app.click(R.id.details_rent_button).click(R.id.chapters_start_movie);
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("Your account has already downloaded this movie"));

        // Playback is allowed on the access point the settings allow, and only there.
        MoviesAppBase base = MoviesAppBase.getInstance2();
        // The title field is what isPlaybackAllowed compares with current_apn_whitelist:
        // wap.example matches and is allowed, while web.example does not match and is refused.
        base.title = "wap.example";
        assertTrue(base.isPlaybackAllowed());
        base.title = "web.example";
        assertFalse(base.isPlaybackAllowed());
    }
}
