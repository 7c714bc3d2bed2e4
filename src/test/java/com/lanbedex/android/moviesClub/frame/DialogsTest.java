/*
 * Raises alerts through MoviesAppBase.showAlert at two moments and checks where each one appears,
 * then checks the list overlay and a toast. An alert raised before launch turns up in
 * MoviesClubDialogActivity on top once the app starts, with its link as a URL span. After the app
 * is left, a second alert comes up in DialogActivity, whose ResourcesBean extra is written to a
 * Parcel and read back. Both alerts report their button through the same results list, which must
 * end as two 1s.
 */
package com.lanbedex.android.moviesClub.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lanbedex.android.clientapi.activity.DialogActivity;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.MoviesClubDialogActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: alerts with no screen attached come in a dialog activity of their own (the menu and terms
 * tests see them on the top activity); the loading overlay; the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void alertsFindAWindowWithOrWithoutAScreenAndTheOverlayAndToastShow() throws Exception {
        AppDriver.agreedToTerms("1980-05-07 00:00:00");
        // Each alert's listener adds the result it receives, so the list records, in order, how
        // each alert ended.
        List<Integer> results = new ArrayList<>();
        MoviesAppBase app = MoviesAppBase.getInstance2();
        // raised before any screen exists: a dialog activity of its own, with its link
        app.showAlert("Notice", -1, "Read the terms.", "OK", null, null, null, (d, r) -> results.add(r),
                "http://127.0.0.1:18080/help/terms.html", "terms");
        AppDriver driver = new AppDriver().launch();
        // An exact class match, since the alert raised before launch must be in this activity and
        // not merely on a subclass.
        assertEquals(MoviesClubDialogActivity.class, driver.top().getClass());
        // The message view holds Spanned text, and the link passed to showAlert becomes a URLSpan
        // in it.
        Spanned text = (Spanned) ((TextView) AppDriver.alert().findViewById(android.R.id.message)).getText();
        assertEquals("http://127.0.0.1:18080/help/terms.html", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        driver.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(driver.top() instanceof HomeActivity);

        // the app in the background: DialogActivity
        driver.leave();
        app.showAlert("Later", -1, "Something happened.", (d, r) -> results.add(r));
        // settle lets the dialog activity start before the top activity is checked.
        driver.settle();
        assertEquals(DialogActivity.class, driver.top().getClass());
        // its look survives a Parcel, as it does between processes
        Parcel parcel = Parcel.obtain();
        ((ResourcesBean) driver.top().getIntent().getParcelableExtra(
                "com.lanbedex.android.clientapi.activity.DialogActivity.resources_bean")).writeToParcel(parcel, 0);
        // The parcel is rewound, so createFromParcel reads from the start what writeToParcel just
        // wrote.
        parcel.setDataPosition(0);
        assertTrue(((ResourcesBean) ResourcesBean.CREATOR.createFromParcel(parcel)).hasButtonTextColor());
        assertEquals("Something happened.", shadowOf(AppDriver.alert()).getMessage());
        driver.press(DialogInterface.BUTTON_POSITIVE);
        // Both listeners received 1, each after its positive button.
        assertEquals(List.of(1, 1), results);

        // the loading overlay the lists showed is hidden once they are in
        View overlay = (View) driver.top().findViewById(android.R.id.progress).getParent().getParent();
        assertEquals(View.GONE, overlay.getVisibility());

        driver.tapRow("Iron Valley");
        driver.click(R.id.details_trailer_button);
        // The trailer button shows the player hint as a toast; ShadowToast reports the latest one
        // shown.
        assertEquals("Tap the screen to show and hide the player controls.", ShadowToast.getTextOfLatestToast());
    }
}
