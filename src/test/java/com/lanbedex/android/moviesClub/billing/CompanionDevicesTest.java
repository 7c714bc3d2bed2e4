/*
 * Links a device with no phone number to a phone's account, with carrier billing and companion
 * support turned on before the test. Renting opens the phone-number screen: six digits are
 * refused, and ten move on to the pass code screen. A wrong pass code is refused, Resend makes the
 * service issue a second code, and the latest code links the device and returns to the movie.
 * Companion Devices then shows the linked number with dashes, and Unlink Device leaves the same
 * screen offering Link This Device.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.CompanionDevicesActivity;
import com.lanbedex.android.moviesClub.activity.CompanionMdnActivity;
import com.lanbedex.android.moviesClub.activity.MDNSubscriptionPasscodeActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 27: a device without a phone number is linked to a phone's account: Rent asks for the phone
 * number (a short one is refused), a wrong pass code is refused, Resend issues a new one, the right
 * one links and returns to the movie; Companion Devices shows the link and unlinks the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanionDevicesTest {
    @BeforeClass
    public static void companion() throws Exception {
        AppDriver.settings("billing_method=att", "enable_companion=true");
    }

    @Test
    public void theDeviceIsLinkedByPassCodeAndUnlinked() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        // No number is set on the handset here, and Rent leads to the phone-number screen.
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.top() instanceof CompanionMdnActivity);
        app.picture("target/companion-mdn.png");
        // Six digits fall short of the ten-digit rule quoted in the alert.
        app.type(R.id.mdn, "206555").click(R.id.mdn_ok);
        assertEquals("A valid Telnova phone number must be entered for Telnova link to occur.  "
                + "Phone number should be 10 digits in length.", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE);
        app.type(R.id.mdn, "2065550100").click(R.id.mdn_ok);
        assertTrue(app.top() instanceof MDNSubscriptionPasscodeActivity);
        assertTrue(app.texts().toString(), app.texts().contains("2065550100"));
        app.picture("target/companion-passcode.png");

        // Whichever code the service issued, the other of 1234 and 4321 is sure to differ from it.
        String wrong = AppDriver.service.lastPassCode().equals("1234") ? "4321" : "1234";
        app.type(R.id.passcode, wrong).click(R.id.mdn_subscription_ok);
        assertEquals("Sorry the passcode entered does not match.  Please try again.\n", AppDriver.alertMessage());
        app.press(DialogInterface.BUTTON_POSITIVE).click(R.id.resend_passcode);
        // Two codes now: the first was issued when the number was accepted, the second by Resend.
        assertEquals(2, AppDriver.service.passCodes().size());
        // The latest code is the one that links the device.
        app.type(R.id.passcode, AppDriver.service.lastPassCode()).click(R.id.mdn_subscription_ok);
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Iron Valley"));

        app.menu(2).tapRow("Companion Devices");
        assertTrue(app.top() instanceof CompanionDevicesActivity);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of(
                "You are currently linked to this ExampleTel mobile account.", "206-555-0100", "Unlink Device")));
        app.picture("target/companion-devices.png");
        // Unlinking stays on this screen, which then offers to link again.
        app.click(R.id.disable_account);
        assertTrue(app.top() instanceof CompanionDevicesActivity);
        assertTrue(app.texts().toString(), app.texts().contains("Link This Device"));
    }
}
