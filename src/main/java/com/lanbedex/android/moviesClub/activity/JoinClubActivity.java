/*
 * Shows the join-club page. onCreate inflates join_club, wires the two join buttons and the
 * view-plans link to onClick, and sets the title from ClubStrings. onProfileChanged later replaces
 * all seven texts with HTML-rendered strings from a JoinClubInfo, including the title set at
 * creation. onClick sends one code for the view-plans link and another for every other registered
 * view, so both join buttons act the same.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.club.view.JoinClubInfo;
import com.lanbedex.app.listener.ProfileListener;
import com.lanbedex.android.moviesClub.att.R;

public class JoinClubActivity extends MoviesActivity
        implements
        View.OnClickListener,
        ProfileListener
{
    private Button   joinButton;
    private Button   joinButton2;

    private TextView viewPlansLink;
    private TextView titleText;
    private TextView taglineText;
    private TextView tagline2Text;
    private TextView descriptionText;
    private TextView disclaimerText;
    private TextView smallPrintText;

    @Override
    public final void onProfileChanged(JoinClubInfo texts)
    {
        // Html.fromHtml renders each field's markup into styled text. Every field is read, so
        // texts must not be null.
        viewPlansLink.setText(Html.fromHtml(texts.viewPlans));
        titleText.setText(Html.fromHtml(texts.title));
        taglineText.setText(Html.fromHtml(texts.tagline));
        tagline2Text.setText(Html.fromHtml(texts.tagline2));
        descriptionText.setText(Html.fromHtml(texts.description));
        disclaimerText.setText(Html.fromHtml(texts.disclaimer));
        smallPrintText.setText(Html.fromHtml(texts.smallPrint));
    }

    @Override
    public void onClick(View v)
    {
        ViewController c = viewListener;

        if (c != null)
        {
            // Only the view-plans link is told apart; both join buttons reach the else branch.
            if (v == viewPlansLink)
            {
                c.layout(this, 2, 45);
            }
            else
            {
                c.layout(this, 2, 8);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_club);

        joinButton = (Button) findViewById(R.id.join_club_button);
        joinButton.setOnClickListener(this);

        joinButton2 = (Button) findViewById(R.id.join_club_button2);
        joinButton2.setOnClickListener(this);

        viewPlansLink = (TextView) findViewById(R.id.join_club_view_plans_id);
        viewPlansLink.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.join_club_title_id);
        // This title is replaced once onProfileChanged supplies its own.
        titleText.setText(ClubStrings.joinClubLabel);

        taglineText = (TextView) findViewById(R.id.join_club_tagline_id);
        tagline2Text = (TextView) findViewById(R.id.join_club_tagline2_id);
        descriptionText = (TextView) findViewById(R.id.join_club_desc_id);
        disclaimerText = (TextView) findViewById(R.id.join_club_disclaimer_id);
        smallPrintText = (TextView) findViewById(R.id.join_club_small_print_id);
    }
}
