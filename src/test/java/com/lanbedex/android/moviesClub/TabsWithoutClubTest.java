/*
 * Turns club features off for the class before launch, then selects the fourth home tab and checks
 * that its category rows still appear.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ATT cobrand keeps its four home tabs without club features, and a tap on one switches to it. */
@RunWith(RobolectricTestRunner.class)
public class TabsWithoutClubTest {
    @BeforeClass
    public static void noClub() throws Exception {
        // This is set in BeforeClass so the setting exists before the app starts.
        AppDriver.settings("club_features=false");
    }

    @Test
    public void aTabTapSwitchesTheList() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        ActionBar tabs = app.top().getActionBar();
        tabs.selectTab(tabs.getTabAt(3));
        app.settle();
        // containsAll checks only that these three entries are present, not their order or the
        // rest of the list.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Club", "Action", "Classics")));
    }
}
