/*
 * With check_timezone on, launches the app twice in one test with different default time zones. A
 * Chicago zone reaches the home screen with no alert. A Berlin zone shows the time-zone alert, and
 * its OK button finishes the app.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.ClubStrings;

import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with check_timezone on, a US zone starts the app; any other zone stops it at its start. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneCheckTest {
    @BeforeClass
    public static void checkOn() throws Exception {
        // Set before the class runs, so every launch here performs the zone check.
        AppDriver.settings("check_timezone=true");
    }

    @Test
    public void aUsZoneStartsAndAnotherShowsItsAlertAndOkLeavesTheApp() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // TimeZone.setDefault is JVM-wide and must be set before each launch, since the check runs
        // at the app's start.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        AppDriver app = new AppDriver().launch();
        assertNull(AppDriver.alert());
        // The shown texts are the failure message, so a stop at some other screen can be seen.
        assertTrue(app.texts().toString(), app.texts().contains("Iron Valley"));

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // A fresh launch is needed so the check runs again under the new zone.
        app = new AppDriver().launch();
        assertEquals(ClubStrings.timeZoneCheckTitle, shadowOf(AppDriver.alert()).getTitle());
        assertEquals(ClubStrings.timeZoneError, shadowOf(AppDriver.alert()).getMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        // The alert's positive button leaves the top activity finishing.
        assertTrue(app.top().isFinishing());
    }
}
