/*
 * Runs as a JUnit test but prints screens instead of asserting anything. Unlike the tests, it does
 * not call agreedToTerms first, so the first screen may be the terms screen. That screen is filled
 * in and accepted only if its OK button is found.
 */
package com.lanbedex.android.moviesClub;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lanbedex.android.moviesClub.att.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in service, launches the app from its launcher,
 * prints what the first screen shows, agrees to the terms there as a user born in 1980 would,
 * then prints the home screen and saves a picture of it as target/home.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver().launch();
        System.out.println("First screen (" + app.top().getClass().getSimpleName() + "): " + app.texts());
        // findViewById returns null when the top activity has no such view, so a start that goes
        // past the terms skips straight to the picture.
        if (app.top().findViewById(R.id.tos_ok_button) != null) {
            ((EditText) app.top().findViewById(R.id.year_textview)).setText("1980");
            ((CheckBox) app.top().findViewById(R.id.terms_conditions)).setChecked(true);
            app.click(R.id.tos_ok_button);
            System.out.println("Then (" + app.top().getClass().getSimpleName() + "): " + app.texts());
        }
        // Writes the current top screen to the given path.
        app.picture("target/home.png");
        System.out.println("Saved target/home.png");
    }
}
