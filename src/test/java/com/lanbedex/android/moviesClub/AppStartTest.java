package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.activity.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theAppStartsFromItsManifestAndHomeListsTheServiceMovies() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AndroidMoviesClub);
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        assertTrue(app.top() instanceof HomeActivity);
        List<String> shown = app.texts();
        assertTrue(shown.toString(), shown.contains("Iron Valley") && shown.contains("Movies"));
    }
}
