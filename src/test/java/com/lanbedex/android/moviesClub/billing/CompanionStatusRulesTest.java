package com.lanbedex.android.moviesClub.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.message.Message2;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Companion Devices on a phone, for the status replies the stand-in does not give: 401 (another
 * device linked) with "OEM|DEVICEID" and with a bare device id, and 201-203 (a billing type, message
 * 1000), which falls back to the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionStatusRulesTest {
    @BeforeClass
    public static void companion() throws Exception {
        AppDriver.settings("billing_method=att", "enable_companion=true");
    }

    /** What the status request's handler posts to the screen for a reply. */
    static String reply(AppDriver app, int what, int status, String text) {
        Message2 m = Message2.obtain();
        m.target = BaseApp.getInstance().getCurrentScreen();
        m.what = what;
        m.arg1 = status;
        m.obj1 = text;
        m.send();
        app.settle();
        return ((TextView) app.top().findViewById(R.id.companion_post_text)).getText().toString();
    }

    @Test
    public void eachStatusReplyShowsAState() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Carrier.phone("2065550100");
        AppDriver app = new AppDriver().launch().menu(2).tapRow("Companion Devices");
        assertTrue(app.texts().toString(), app.texts().contains(
                "There are currently no companion devices linked to this account.  You may link 1 device that doesn't "
                + "have an ExampleTel phone number in order to watch & rent movies billed to your ExampleTel phone number."));

        assertEquals("The device linked:\nOEM:Tablet\nDevice Identifier:hwid42\n", reply(app, 2000, 401, "Tablet|hwid42"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of(
                "You have enabled another device to rent & watch movies billed to your ExampleTel account.", "206-555-0100")));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.disable_account).getVisibility());
        assertEquals("The device linked:\nOEM:\nDevice Identifier:hwid42\n", reply(app, 2000, 401, "hwid42"));

        reply(app, 2000, 402, null);
        assertEquals("", reply(app, 1000, 202, null));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.disable_account).getVisibility());
    }
}
