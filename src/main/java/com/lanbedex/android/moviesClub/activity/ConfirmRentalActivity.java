/*
 * Drives a rental confirmation screen. onCreate inflates the confirm_rental layout, and bindViews
 * looks up the widgets, wires the clickable ones to onClick and preselects planRadioD. After that,
 * the CatalogListener callbacks push text, images and visibility flags into those widgets, so
 * every callback needs bindViews to have run first. The selectedPlan field is the only state
 * shared between callbacks: onCatalogIndex stores it and checks the matching plan radio, and
 * onCatalogEntry reads it to mark the current plan's label. Taps go back out through onClick,
 * which sends a fixed pair of codes for each control to the inherited viewListener.
 */
package com.lanbedex.android.moviesClub.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.android.moviesClub.att.R;

public class ConfirmRentalActivity extends MoviesActivity
        implements
        View.OnClickListener,
        CatalogListener
{
    /**
     * Four plan choices. Index 1, 2 and 3 map to A, B and C, and index 0 maps to D, as
     * onCatalogIndex shows.
     */
    private RadioButton  planRadioA;
    private RadioButton  planRadioB;
    private RadioButton  planRadioC;
    private RadioButton  planRadioD;

    private TextView     priceText;
    private RadioButton  nonThreeDRadio;
    private RadioButton  threeDRadio;

    private ImageView    posterArt;
    private TextView     titleText;
    private TextView     confirmParagraph;
    private TextView     phoneNumberText;
    private TextView     costRentalTitle;
    private TextView     totalChargeAmount;
    private TextView     totalChargeTitle;
    private TextView     joinClubSaveText;
    private Button       confirmRentButton;
    private Button       cancelRentButton;
    private TextView     learnMoreLink;
    private TextView     radioButtonsLabel;
    /**
     * Looked up last in bindViews, after the listeners are set, and shown or hidden only by
     * setCatalogSelected.
     */
    private TextView     attPaymentFinePrint;
    private LinearLayout joinClubControls;
    private LinearLayout attPaymentMethodLayout;
    private RadioGroup   movieTypeRadios;

    /**
     * Current plan index, set by onCatalogIndex and read by onCatalogEntry. It starts at 0, the
     * index tied to planRadioD, which matches the check that bindViews sets.
     */
    private int          selectedPlan = 0;

    @Override
    public final void onItemChanged(Object image)
    {
        // The cast needs the Object to be a Drawable or null; any other type throws
        // ClassCastException.
        posterArt.setImageDrawable((Drawable) image);
    }

    @Override
    public final void setCatalogDirector(String v)
    {
        // The director value goes to the join-club savings text, not to a director field.
        joinClubSaveText.setText(v);
    }

    @Override
    public final void setCatalogFocused(boolean v)
    {
        // The argument is ignored, so any call hides the movie-type radios and
        // nothing here shows them again.
        movieTypeRadios.setVisibility(View.GONE);
    }

    @Override
    public final void setCatalogGenre(String v)
    {
        String label;

        // Builds the label from the string resource, a space, then the value. For example, a
        // resource of "X" and a v of "Y" give "X Y".
        label = (getResources().getString(R.string.radio_button_non_three_d)) + " " + v;
        nonThreeDRadio.setText(label);
    }

    @Override
    public final void setCatalogImage(String v)
    {
        // This is the only view this listener null-checks. findViewById returns null when the
        // layout has no view with that id, and then the value is dropped.
        if (phoneNumberText != null)
        {
            phoneNumberText.setText(v);
        }
    }

    @Override
    public final void setCatalogLoaded(boolean v)
    {
        // Both total-charge views are hidden whatever v is. setCatalogRuntime still updates the
        // amount text while it is hidden.
        totalChargeAmount.setVisibility(View.GONE);
        totalChargeTitle.setVisibility(View.GONE);
    }

    @Override
    public final void onCatalogEntry(String labelA, String labelB, String labelC)
    {
        // Appends " (Current Plan)" to the label that matches selectedPlan. For example, with
        // selectedPlan 2, a labelB of "Monthly" becomes "Monthly (Current Plan)". Case 0 sets
        // planRadioD's own text again, so it is unchanged. Values outside 0–3 leave all labels as
        // given.
        switch (selectedPlan)
        {
        case 0:
            planRadioD.setText(planRadioD.getText());
            break;
        case 1:
            labelA = labelA + " (Current Plan)";
            break;
        case 2:
            labelB = labelB + " (Current Plan)";
            break;
        case 3:
            labelC = labelC + " (Current Plan)";
            break;
        }

        // All three labels are set on every call. A plan that is no longer current therefore loses
        // its suffix once the caller sends fresh labels.
        planRadioA.setText(labelA);
        planRadioB.setText(labelB);
        planRadioC.setText(labelC);
    }

    @Override
    public final void onCatalogIndex(int v)
    {
        // Stores the index for the next onCatalogEntry call. For example, v of 2 checks only
        // planRadioB and clears the others, while a value outside 0–3 clears all four.
        selectedPlan = v;
        planRadioA.setChecked(1 == v);
        planRadioB.setChecked(2 == v);
        planRadioC.setChecked(3 == v);
        planRadioD.setChecked(v == 0);
    }

    @Override
    public final void onCatalogName(String v)
    {
        titleText.setText(v);
    }

    @Override
    public final void setCatalogRuntime(String v)
    {
        // Writes the total charge amount, which setCatalogLoaded may already have hidden.
        totalChargeAmount.setText(v);
    }

    @Override
    public final void setCatalogSelected(boolean v)
    {
        if (v)
        {
            // The text always comes from ClubStrings.smsNotice, never from the
            // callback.
            attPaymentFinePrint.setVisibility(View.VISIBLE);
            attPaymentFinePrint.setText(ClubStrings.smsNotice);
        }
        else
        {
            attPaymentFinePrint.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setCatalogStudio(String v)
    {
        // costRentalTitle is also written by refreshCatalog, so whichever of the two runs last
        // decides its text.
        costRentalTitle.setText(v);
    }

    @Override
    public final void setCatalogTitle(String v)
    {
        // The title value goes to the price view. titleText is filled by onCatalogName instead.
        priceText.setText(v);
    }

    @Override
    public final void setCatalogSubtitle(String v)
    {
        confirmParagraph.setText(v);
    }

    @Override
    public final void setCatalogVisible(boolean v)
    {
        if (v)
        {
            // Visibility follows v directly. GONE rather than INVISIBLE means the hidden block
            // takes no layout space.
            joinClubControls.setVisibility(View.VISIBLE);
        }
        else
        {
            joinClubControls.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setCatalogEnabled(boolean v)
    {
        if (v)
        {
            attPaymentMethodLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            attPaymentMethodLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setCatalogYear(String v)
    {
        String label;

        // Same pattern as setCatalogGenre, for the 3D radio: resource text, a space, then v.
        label = (getResources().getString(R.string.radio_button_three_d)) + " " + v;
        threeDRadio.setText(label);
    }

    @Override
    public final void setCatalogCast(String v)
    {
        // This is planRadioD's label source. onCatalogEntry never overwrites it, so its case 0
        // keeps this text.
        planRadioD.setText(v);
    }

    @Override
    public final void refreshCatalog()
    {
        SpannableString underlined;

        // Wraps the rental_cost resource text in a SpannableString and underlines its whole
        // length, from 0 to length().
        underlined = new SpannableString(getText(R.string.rental_cost));
        underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
        costRentalTitle.setText(underlined);
    }

    @Override
    public void onClick(View v)
    {
        // Copies viewListener into a local so the null check and the calls use the same reference.
        // With no listener, taps do nothing.
        ViewController c = viewListener;

        if (c != null)
        {
            // Each control is matched by identity and sends 2 plus its own second code. All nine
            // views registered in bindViews have a branch here.
            if (v == confirmRentButton)
            {
                c.layout(this, 2, 24);
            }
            else if (v == cancelRentButton)
            {
                c.layout(this, 2, 43);
            }
            else if (v == learnMoreLink)
            {
                c.layout(this, 2, 32);
            }
            else if (v == planRadioA)
            {
                c.layout(this, 2, 33);
            }
            else if (v == planRadioB)
            {
                c.layout(this, 2, 34);
            }
            else if (v == planRadioC)
            {
                c.layout(this, 2, 35);
            }
            else if (v == planRadioD)
            {
                c.layout(this, 2, 36);
            }
            else if (v == nonThreeDRadio)
            {
                c.layout(this, 2, 50);
            }
            else if (v == threeDRadio)
            {
                c.layout(this, 2, 51);
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the current layout. An id the layout
     * lacks would leave its field null, and the later setOnClickListener or setVisibility call on
     * it would throw.
     */
    protected final void bindViews()
    {
        posterArt = (ImageView) findViewById(R.id.poster_art);
        titleText = (TextView) findViewById(R.id.title);
        priceText = (TextView) findViewById(R.id.price);
        confirmParagraph = (TextView) findViewById(R.id.confirm_paragraph);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        costRentalTitle = (TextView) findViewById(R.id.cost_rental_title);
        learnMoreLink = (TextView) findViewById(R.id.details_learn_more_link);
        totalChargeAmount = (TextView) findViewById(R.id.total_charge_amount);
        totalChargeTitle = (TextView) findViewById(R.id.total_charge_title);
        joinClubSaveText = (TextView) findViewById(R.id.join_club_save_text);
        radioButtonsLabel = (TextView) findViewById(R.id.ccc_radio_buttons_label);
        planRadioA = (RadioButton) findViewById(R.id.ccc_radio_button_a);
        planRadioB = (RadioButton) findViewById(R.id.ccc_radio_button_b);
        planRadioC = (RadioButton) findViewById(R.id.ccc_radio_button_c);
        planRadioD = (RadioButton) findViewById(R.id.ccc_radio_button_d);
        nonThreeDRadio = (RadioButton) findViewById(R.id.radiobutton_non_three_d);
        threeDRadio = (RadioButton) findViewById(R.id.radiobutton_three_d);
        confirmRentButton = (Button) findViewById(R.id.confirm_rent_button);
        cancelRentButton = (Button) findViewById(R.id.cancel_confirm_rent_button);
        joinClubControls = (LinearLayout) findViewById(R.id.join_club_confirmation_controls);
        attPaymentMethodLayout = (LinearLayout) findViewById(R.id.att_payment_method);
        movieTypeRadios = (RadioGroup) findViewById(R.id.movietype_radiobuttons);

        confirmRentButton.setOnClickListener(this);
        cancelRentButton.setOnClickListener(this);
        nonThreeDRadio.setOnClickListener(this);
        threeDRadio.setOnClickListener(this);
        learnMoreLink.setOnClickListener(this);
        planRadioA.setOnClickListener(this);
        planRadioB.setOnClickListener(this);
        planRadioC.setOnClickListener(this);
        planRadioD.setOnClickListener(this);

        // The plan label and the four plan radios are forced visible regardless of how the layout
        // declares them.
        radioButtonsLabel.setVisibility(View.VISIBLE);
        planRadioA.setVisibility(View.VISIBLE);
        planRadioB.setVisibility(View.VISIBLE);
        planRadioC.setVisibility(View.VISIBLE);
        planRadioD.setVisibility(View.VISIBLE);

        // Checks planRadioD to match selectedPlan's starting value of 0.
        planRadioD.setChecked(true);

        attPaymentFinePrint = (TextView) findViewById(R.id.att_payment_method_fineprint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.confirm_rental);

        bindViews();
    }
}
