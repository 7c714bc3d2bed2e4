/*
 * Opens Application Settings from menu entry 2 and expects the Wi-Fi-only box unchecked for a new
 * account. It taps that row and checks that the preference was written as true. Going back and
 * reopening the screen must show the box checked again, so the screen reads the stored value when
 * it opens.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 18: the Wi-Fi-only setting is kept where the screens that stream read it, and shown again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiSettingTest {
    /**
     * The preference key that is read directly in the preference store named by
     * AppConfigKeys.appName, with false as the default when the key is absent.
     */
    static final String KEY = "com.lanbedex.android.moviesClub.wifidownload";

    @Test
    public void theWifiOnlySettingIsStoredAndShownAgain() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("gus@example.com", "pw");
        MoviesAppBase.getInstance2().saveCredentials("gus@example.com", "pw");
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Application Settings");
        assertFalse(((CheckBox) app.top().findViewById(R.id.setting_checkbox)).isChecked());

        app.tapRow("Only Download or Stream over Wi-Fi");
        app.picture("target/wifi-setting.png");
        // Read straight from preferences, so the test proves the tap wrote the setting and did not
        // just tick the box.
        assertTrue(PrefUtil.getBooleanPreference(AppConfigKeys.appName, KEY, false));
        // settle lets the back navigation finish before the next tap looks for the row on the top
        // activity.
        app.top().onBackPressed();
        app.settle().tapRow("Application Settings");
        assertTrue(((CheckBox) app.top().findViewById(R.id.setting_checkbox)).isChecked());
    }
}
