/*
 * Makes a sign-in fail with an unregistered email, then exits through the menu. It checks that
 * exactly one report reached the local service, and that the report carries the time zone and the
 * failed request's error event.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: an error report is kept and uploaded to the report collector when the user exits. */
@RunWith(RobolectricTestRunner.class)
public class UsageReportingTest {
    @Test
    public void aFailedRequestIsReportedAndTheReportReachesTheCollectorOnExit() throws Exception {
        // Los Angeles is set before launch, which the report names as PST.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        AppDriver app = new AppDriver().launch();
        // Menu item 2 is My Account, whose footer leads to sign-in. The email entered was never
        // registered, so the sign-in fails with a dialog that the positive button dismisses.
        app.menu(2).click(R.id.signin_footer);
        ((EditText) app.top().findViewById(R.id.signin_email)).setText("nobody@example.com");
        app.click(R.id.signin_button).press(DialogInterface.BUTTON_POSITIVE);

        // Menu item 1 is Exit. The report is uploaded only at exit, so the service's list is
        // checked after this step and must hold exactly one entry.
        app.menu(1);
        assertEquals(1, AppDriver.service.reports().size());
        String report = AppDriver.service.reports().get(0);
        assertTrue(report, report.contains("<timezone>PST</timezone>"));
        assertTrue(report, report.contains("<eventname>clienterror</eventname>")
                && report.contains("<name>http_error</name><value>http response:617</value>"));
    }
}
