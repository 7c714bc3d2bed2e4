/*
 * Runs the first start with no agreed date stored. It checks that OK is refused until the form is
 * filled in, then enters a birth date and ticks the agreement. OK then opens the home screen, and
 * the date is stored under the terms controller's preference section.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.TermsOfServiceActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the terms of service and birth-date screen on the first start (display_tos is on). */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest {
    @Test
    public void theTermsAskForAgreementAndStoreTheBirthDateThenHomeOpens() throws Exception {
        // No agreed date is recorded beforehand, so launch stops on the terms screen.
        AppDriver app = new AppDriver().launch();
        assertTrue(app.top() instanceof TermsOfServiceActivity);

        // Pressing OK on the empty form brings up an alert titled Terms of Service, and the
        // positive button closes it.
        app.click(R.id.tos_ok_button);
        assertEquals("Terms of Service", shadowOf(AppDriver.alert()).getTitle());
        app.press(DialogInterface.BUTTON_POSITIVE);

        ((EditText) app.top().findViewById(R.id.year_textview)).setText("1980");
        ((Spinner) app.top().findViewById(R.id.month_spinner)).setSelection(4);
        ((Spinner) app.top().findViewById(R.id.day_spinner)).setSelection(6);
        ((CheckBox) app.top().findViewById(R.id.terms_conditions)).setChecked(true);
        // Year 1980, month position 4 and day position 6 are stored as 1980-05-07. So month
        // position 0 is January, day position 0 is day 1, and the stored value is zero-padded with
        // a midnight time.
        app.click(R.id.tos_ok_button);
        assertTrue(app.top() instanceof HomeActivity);
        assertTrue(app.texts().contains("Iron Valley"));
        // The date is read back from the preference store under the controller's section and key,
        // with null as the default when nothing is stored.
        assertEquals("1980-05-07 00:00:00", PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection,
                "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", null));
    }
}
