package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.club.text.ClubStrings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with check_timezone on, a zone not in the allowed list stops the app at its start. */
@RunWith(RobolectricTestRunner.class)
public class TimeZoneCheckTest {
    @BeforeClass
    public static void checkOn() throws Exception {
        AppDriver.settings("check_timezone=true");
    }

    @Test
    public void anUnsupportedTimeZoneShowsItsAlertAndOkLeavesTheApp() throws Exception {
        AppDriver app = new AppDriver().launch();
        assertEquals(ClubStrings.timeZoneCheckTitle, shadowOf(AppDriver.alert()).getTitle());
        assertEquals(ClubStrings.timeZoneError, shadowOf(AppDriver.alert()).getMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.top().isFinishing());
    }
}
