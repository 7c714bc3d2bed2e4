/*
 * Follows the join-club path from a movie's details for a member who is registered but not signed
 * in. The Learn More link opens the join screen with its texts, and View Plans opens the Club
 * Movies list. Join first asks for a sign-in, then opens ChangeCreditCardActivity titled for
 * joining; picking a plan and filling the card leads to ConfirmPlanChangeActivity. After the
 * service is told the member has paid and My Account shows the membership, Join instead lands back
 * on MovieDetailsActivity.
 */
package com.lanbedex.android.moviesClub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.activity.ChangeCreditCardActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmPlanChangeActivity;
import com.lanbedex.android.moviesClub.activity.JoinClubActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesSigninActivity;
import com.lanbedex.android.moviesClub.att.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20: the join-club texts from joinclub.php, view plans, join (sign-in, then plan and card form,
 * the plan to confirm); once paid, Join closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinClubTest {
    @Test
    public void joiningIsOfferedAndRefusedUntilPaid() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver.register("gil@example.com", "pw");
        // No credentials are saved before launch, so the app starts signed out.
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_learn_more_link);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Join the Movie Club",
                "Rent new releases for less", "Credits every month", "View club plans", "Unused credits expire after 90 days.")));
        app.picture("target/join-club.png");

        app.click(R.id.join_club_view_plans_id);
        assertEquals("Club Movies", app.top().getTitle().toString());
        assertTrue(app.texts().contains("The Long Road Home"));
        // Returns to the join screen before pressing Join, which now requires a sign-in.
        app.back(JoinClubActivity.class).click(R.id.join_club_button);
        assertTrue(app.top() instanceof MoviesSigninActivity);
        app.type(R.id.signin_email, "gil@example.com");
        app.type(R.id.signin_password, "pw").click(R.id.signin_button);
        // Once signed in, Join continues straight on to the plan and card form.
        assertTrue(app.top() instanceof ChangeCreditCardActivity);
        assertEquals("Join the Movies Club", app.top().getTitle().toString());
        app.picture("target/join-club-form.png");

        // The first radio is Club Basic, the plan the confirmation then names.
        app.click(R.id.ccc_radio_button_a);
        Payments.card(app).click(R.id.ccc_purchase_button);
        assertTrue(app.top() instanceof ConfirmPlanChangeActivity);
        assertTrue(app.texts().contains("Club Basic: 4 credits per month for $7.99"));

        // Marks the member paid directly on the service, since the app's own purchase path is
        // refused.
        AppDriver.service.setPaid("gil@example.com", 1, "");
        // My Account is opened and must show the membership before Join is tried again.
        app.menu(2);
        assertTrue(app.texts().contains("Membership: Club Basic"));
        app.back(JoinClubActivity.class).click(R.id.join_club_button);
        // For a paid member, Join closes the join screen and returns to the movie's details.
        assertTrue(app.top() instanceof MovieDetailsActivity);
    }
}
