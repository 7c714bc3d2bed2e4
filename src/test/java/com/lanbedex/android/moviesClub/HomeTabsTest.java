/*
 * Launches to home and checks the default list, one row's texts and poster, the subtab buttons
 * that swap the list, the four tab labels, and that switching tabs shows and hides their views.
 * The test runs in native graphics mode, so images are decoded and drawn by real graphics code.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the home tabs with their lists; the Movies tab's subtabs; posters loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    @Test
    public void theHomeTabsShowTheirListsWithPosters() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Iron Valley", "Rocket Kids")));
        // visibleList finds the list in the top activity's window; child 1 is the second row on
        // screen, which must be Iron Valley.
        ListView list = AppDriver.visibleList(app.top().getWindow().getDecorView());
        View row = list.getChildAt(1);
        List<String> rowTexts = new ArrayList<>();
        AppDriver.texts(row, rowTexts);
        assertEquals(List.of("Iron Valley", "Dax Reed, Lia Moon", "2012 - Action"), rowTexts);
        // The row's icon must no longer be the shared placeholder that getNonIcon returns, which
        // shows a loaded poster replaced it.
        assertNotSame(MoviesAppBase.getNonIcon(), ((ImageView) row.findViewById(R.id.icon)).getDrawable());

        app.click(R.id.subtab_featured);
        // The featured subtab replaces the list's contents, so Night Train must appear and Iron
        // Valley must be gone.
        assertTrue(app.texts().contains("Night Train") && !app.texts().contains("Iron Valley"));
        app.click(R.id.subtab_whats_hot);
        assertTrue(app.texts().contains("Paper Planes"));

        ActionBar tabs = app.top().getActionBar();
        // Joining the four tab texts with spaces checks every label and their order in one
        // assertion.
        assertEquals("Movies Deals My Movies Browse", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        tabs.selectTab(tabs.getTabAt(2));
        app.settle();
        // isShown is true only when the view and all of its ancestors are visible, so this checks
        // that the My Movies view is displayed and the featured view is hidden.
        assertTrue(app.top().findViewById(R.id.my_movies_tab).isShown());
        assertFalse(app.top().findViewById(R.id.featured_tab).isShown());
        tabs.selectTab(tabs.getTabAt(0));
        app.settle();
        // Back on the first tab, the list still shows the What's Hot subtab content that was
        // chosen before switching tabs.
        assertTrue(app.texts().contains("Paper Planes"));
    }
}
