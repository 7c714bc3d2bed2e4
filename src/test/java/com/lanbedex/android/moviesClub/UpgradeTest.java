/*
 * Checks that a plain start shows home with no alert. It then sets the service's versions to offer
 * a required and then a recommended upgrade, and starts the app again for each case. Each start
 * goes through upgradeAlert, which checks the alert's title, message and buttons and returns the
 * driver so a button can be pressed. Toast counts accumulate across the whole test, so each count
 * includes every notice shown so far.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: the app starts from its manifest at home, with no alert while no upgrade is offered; each
 * start asks the service for upgrades, and the required and the recommended upgrade alerts answer
 * their buttons (OK / Exit and Upgrade close the app, OK and Upgrade showing the service's notice;
 * No Thanks stays at home).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * This is the service's notice text, expected as the toast after OK or Upgrade.
     */
    private static final String NOTICE = "Get the new version from the Market.";

    @Test
    public void theAppStartsAtHomeAndAsksForTheRequiredOrRecommendedUpgrade() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AndroidMoviesClub);
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        assertTrue(app.top() instanceof HomeActivity);
        assertNull(AppDriver.alert());
        // Leaving home with back ends the first run before the next launch.
        app.top().onBackPressed();

        // This pair of versions is expected to make the next start show the required alert.
        AppDriver.service.setVersions("1.1", "1.1");
        app = upgradeAlert("Movies Required Upgrade.", "must", "OK", "Exit").press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.top().isFinishing());
        // OK closes the app and shows the service's notice as a toast.
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        app = upgradeAlert("Movies Required Upgrade.", "must", "OK", "Exit").press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.top().isFinishing());
        // Exit also closes the app but shows no toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());

        // This pair of versions is expected to give the recommended alert instead.
        AppDriver.service.setVersions("1.1", "1.0");
        app = upgradeAlert("Movies Recommended Upgrade.", "should", "Upgrade", "No Thanks.").press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.top().isFinishing());
        // Upgrade closes the app and shows the notice, raising the count to 2.
        assertEquals(2, ShadowToast.shownToastCount());
        app = upgradeAlert("Movies Recommended Upgrade.", "should", "Upgrade", "No Thanks.").press(DialogInterface.BUTTON_NEGATIVE);
        // No Thanks keeps home open with its list loaded and adds no toast, so the count stays at
        // 2.
        assertFalse(app.top().isFinishing());
        assertNull(AppDriver.alert());
        assertTrue(app.texts().toString(), app.texts().contains("Iron Valley"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** Starts the app again from its launcher; the upgrade alert it shows, checked. */
    private static AppDriver upgradeAlert(String title, String must, String yes, String no) throws Exception {
        AppDriver app = new AppDriver().launch();
        AlertDialog d = AppDriver.alert();
        assertNotNull("no upgrade alert", d);
        assertEquals(title, String.valueOf(shadowOf(d).getTitle()));
        // The two messages differ only by the inserted word, for example "should" for the
        // recommended alert.
        assertEquals("There is a new version of the application available. You " + must + " upgrade before continuing.",
                String.valueOf(shadowOf(d).getMessage()));
        assertEquals(yes, String.valueOf(d.getButton(DialogInterface.BUTTON_POSITIVE).getText()));
        assertEquals(no, String.valueOf(d.getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        return app;
    }
}
