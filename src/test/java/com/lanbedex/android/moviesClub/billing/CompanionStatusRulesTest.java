/*
 * Opens Companion Devices on a handset that has a phone number but no linked device, with carrier
 * billing and companion support set before the test. The screen must turn the service's answer
 * into the no-devices message. It must also make the unlink button GONE, so the button takes no
 * space at all.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Companion Devices on a phone with no device linked: the status request is answered 402, and
 * the screen says so with nothing to unlink.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionStatusRulesTest {
    @BeforeClass
    public static void companion() throws Exception {
        AppDriver.settings("billing_method=att", "enable_companion=true");
    }

    @Test
    public void aPhoneWithNoDeviceLinkedShowsNoneToUnlink() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // Unlike the linking test, the handset reports its own number here.
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Companion Devices");
        assertTrue(app.texts().toString(), app.texts().contains(
                "There are currently no companion devices linked to this account.  You may link 1 device that doesn't "
                + "have an ExampleTel phone number in order to watch & rent movies billed to your ExampleTel phone number."));
        // GONE, not merely disabled or invisible, since nothing is linked.
        assertEquals(View.GONE, app.top().findViewById(R.id.disable_account).getVisibility());
    }
}
