/*
 * Opens an owned movie's chapters and checks the chapter rows and their icons. It then changes the
 * quality spinner and reads the stored stream quality. Next it starts the movie, once directly and
 * once from a chapter while another device is streaming, and both runs end at the licence refusal.
 * Last, it calls playChapter directly with a media length set and checks the time shown after the
 * player runs.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.MovieChaptersActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.UiStrings;
import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Movie;
import com.lanbedex.club.text.MoviesAppBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 28: the chapters screen of an owned movie, its quality choice, and starting the movie or a chapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChaptersTest {
    @Test
    public void chaptersWithIconsAQualityChoiceAndStartingRunToTheLicenceRefusal() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Owner.ownsMovie("ann@example.com", "509");
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_rent_button);
        assertTrue(app.top() instanceof MovieChaptersActivity);
        List<String> shown = app.texts();
        // The title, the Start Movie row and the chapter names Strike and Mine must all be among
        // the shown texts.
        assertTrue(shown.toString(), shown.containsAll(List.of("Iron Valley", "Start Movie", "Strike", "Mine")));
        ListView list = app.top().findViewById(android.R.id.list);
        // Row 1's landscape icon is compared pixel for pixel with the image file. This needs the
        // class's native graphics mode, so that both bitmaps hold real decoded pixels.
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.icon_landscape)).getDrawable();
        assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeFile("stubs/data/img/ch.png")));

        Spinner quality = app.top().findViewById(R.id.chapters_bitrate_spinner);
        // Spinner position 2 is HD. Setting it and settling lets the selection listener store the
        // quality in MoviesAppBase.
        assertEquals("HD", quality.getItemAtPosition(2));
        quality.setSelection(2);
        app.settle();
        assertEquals("HD", MoviesAppBase.getInstance2().getStreamQuality());
        // The automatic choice takes the 3D version's streams, whose one stream is the last entry.
        quality.setSelection(0);
        app.settle();
        // Position 0 stores 3D rather than a quality name of its own. Position 2 is then restored
        // so the start below uses HD.
        assertEquals("3D", MoviesAppBase.getInstance2().getStreamQuality());
        quality.setSelection(2);
        app.settle();

        // The streaming check and the stream set go through, then the licence request is refused.
        app.click(R.id.chapters_start_movie);
        assertEquals(UiStrings.appErrorMessage, shadowOf(AppDriver.alert()).getMessage().toString());
        // After this device's start, the answer to another device's check carries error 625; in
        // ChaptersRulesTest, before any start here, it carries 200.
        assertTrue(Owner.check("509", "another-device").contains("<error>625"));
        app.press(DialogInterface.BUTTON_POSITIVE);

        // A chapter, while another device streams: continuing here takes the stream over.
        Owner.post("streamingIdService.php", "type=set&stid=another-device&movieid=509");
        app.click(R.id.details_rent_button).tapRow("Mine");
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("Your account is already streaming"));
        // The negative button is Cancel. The positive button continues here, takes the stream
        // over, and again ends at the licence refusal.
        assertEquals("Cancel", AppDriver.alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        app.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UiStrings.appErrorMessage, shadowOf(AppDriver.alert()).getMessage().toString());
        assertTrue(Owner.check("509", "another-device").contains("<error>625"));
        app.press(DialogInterface.BUTTON_POSITIVE);

        // Behind the licence check, the chapter plays from its start.
        Playback.media(7080000);
        Movie movie = MoviesAppBase.getInstance2().getTracker().get("509");
        // Chapter 1 of the tracked movie is played directly, which skips the licence request that
        // refused the starts above.
        MoviesAppBase.getInstance2().playChapter(movie, (Asset) movie.chapters.get(1));
        app.settle();
        // The surface's creation callbacks must run before the video can play; 1500 ms then covers
        // the 100 ms preparation delay.
        Playback.surface(app.top());
        Playback.run(1500);
        // The first shown text is the player's time after 1.5 s from the chapter's start.
        assertEquals("1:01:16", app.texts().get(0));
    }
}
