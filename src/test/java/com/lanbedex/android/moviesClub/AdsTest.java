package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesListActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: the banner ads above the Movies list and where a tap on one leads (launchAdUrl): a movie,
 * the Deals folder (its home tab), another folder, a web page. Carrier billing as the ATT cobrand
 * has it, so the Deals tab signs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * Runs before the Application exists, as AppDriver.settings requires, so the app starts with
     * carrier billing.
     */
    @BeforeClass
    public static void carrierBilling() throws Exception {
        AppDriver.settings("billing_method=att");
    }

    @Test
    public void aBannerTapOpensWhatItsLinkNames() throws Exception {
        // Stores the terms answer before launch, so the app starts as it would for a user who has
        // already been through that screen.
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        for (int id : new int[] {R.id.leftAdImg, R.id.rightAdImg}) {
            // The check is by identity, not pixels: any drawable object other than the shared
            // button icon passes.
            assertNotSame(MoviesAppBase.getButtonIcon(), ((ImageView) app.top().findViewById(id)).getDrawable());
        }
        app.click(R.id.leftAdImg);
        assertTrue(app.top() instanceof MovieDetailsActivity);
        assertEquals("Rocket Kids", app.top().getTitle().toString());
        // Finishing the details screen and then settling pops it, so the right banner is tapped on
        // the screen below.
        app.top().finish();
        app.settle().click(R.id.rightAdImg);
        assertTrue(app.top() instanceof HomeActivity);
        assertTrue(app.top().findViewById(R.id.deals_tab).isShown());
        assertTrue(app.texts().contains("Today's Deals"));

        // launchAdUrl is called directly, and settle then opens whatever activity it started.
        MoviesAppBase.getInstance2().launchAdUrl("mspot://folderid=2005");
        app.settle();
        assertTrue(app.top() instanceof MoviesListActivity);
        assertTrue(app.texts().contains("Moonlight Detective"));
        MoviesAppBase.getInstance2().launchAdUrl("http://127.0.0.1:18080/help/index.html");
        // The intent is read straight from the shadow without settling. The browser intent has no
        // component, so settle would consume it and drop it.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1:18080/help/index.html", web.getDataString());
    }
}
