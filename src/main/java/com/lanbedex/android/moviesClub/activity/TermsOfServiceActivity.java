package com.lanbedex.android.moviesClub.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.moviesClub.AndroidMoviesClubApp;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.listener.InfoSource;

import java.util.Calendar;
import java.util.Date;

/**
 * This activity displays the Terms of Service for the user to accept.
 */
public class TermsOfServiceActivity
    extends MoviesActivity
    implements
        View.OnClickListener,
        InfoSource
{
    private Spinner monthSpinner;
    private Spinner daySpinner;
    private EditText yearEdit;
    private Button okButton;
    private CheckBox termsCheckBox;
    private TextView acceptTosView;
    private TextView subTitleView;
    private LinearLayout bulletsLayout;
    /**
     * Holds the five feature lines that addBullets shows, in order.
     */
    private final String[] bullets = new String[5];
    private TextView versionView;
    private TextView copyrightView;

    /**
     * Returns the selected entry cast to String; both spinner adapters are built from string array
     * resources.
     */
    private static String getSelectedValue(final Spinner spinner)
    {
        return (String) spinner.getSelectedItem();
    }

    /**
     * Fills the five lines, then adds one wrap-content TextView per line to bulletsLayout. Each
     * view gets the bullet left margin, the shared side margin on the right and the bullet text
     * size, all read from dimension resources. Calling this again would append another five views.
     */
    private void addBullets()
    {
        bullets[0] = ClubStrings.noDownloadsLine;
        bullets[1] = ClubStrings.commercialFreeLine;
        bullets[2] = ClubStrings.pauseResumeLine;
        bullets[3] = ClubStrings.rentWithoutSubscriptionLine;
        bullets[4] = ClubStrings.clubDiscountLine;

        final Resources res = getResources();
        final int leftMargin = (int) res.getDimension(R.dimen.tos_bullet_side_margin_left);
        final int rightMargin = (int) res.getDimension(R.dimen.tos_side_margin);
        final int size = (int) res.getDimension(R.dimen.tos_bullet_text_size);

        for(final String text : bullets)
        {
            final TextView bulletView = new TextView(this);
            bulletView.setText(text);
            bulletView.setTextSize(size);
            final LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            bulletView.setLayoutParams(layoutParams);
            bulletsLayout.addView(bulletView);
        }
    }

    // ------------------ InfoSource implementation ---------------------

    @Override
    public final String getName()
    {
        return getSelectedValue(daySpinner);
    }

    @Override
    public final String getCode()
    {
        return getSelectedValue(monthSpinner);
    }

    @Override
    public final String getRating()
    {
        return yearEdit.getText().toString();
    }

    // ----------------- Event handling ---------------------

    @Override
    public void onBackPressed()
    {
        // Back leaves through quit; super is not called, so the default back handling does not
        // run.
        MoviesAppBase.getInstance2().quit(null);
    }

    /** 
     * Called when the user clicks on one of the controls in this view.
     * 
     * @param v the View that was clicked.
     */
    @Override
    public void onClick(View v)
    {
        // With no view listener set, every click is ignored.
        final ViewController viewController = viewListener;
        if (viewController != null)
        {
            if (v == okButton)
            {
                final String year = getRating();
                final AndroidMoviesClubApp app = (AndroidMoviesClubApp) MoviesAppBase.getInstance2();
                final TermsOfServiceListener listener =
                        new TermsOfServiceListener(this, app);
                final Date now = new Date(System.currentTimeMillis());
                final boolean checked = termsCheckBox.isChecked();
                // An unchecked box shows the terms again instead of an error.
                if (!checked) {
                    app.showTermsOfService();
                } else if (year == null || year.length() != 4 ||
                        year.equals(getResources().getString(R.string.default_year_text)) ||
                        year.compareTo(Integer.toString(now.getYear() + 1900)) >= 0) {
                    // The year is rejected when it is missing, is not four characters long, is
                    // still the default hint text, or is not before the current year. Date.getYear
                    // counts from 1900, and for digit strings of equal length compareTo orders
                    // them like the numbers, so the current year itself fails. The alert uses a
                    // new TermsOfServiceListener.
                    app.showAlert("Error", -1,
                            "The Year must be a valid year in the format YYYY.", ClubStrings.okLabel,
                            null, null, null, listener, null, null);
                } else {
                    // Hide the keyboard after user input.
                    final InputMethodManager imm =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(yearEdit.getWindowToken(), 0);
                    // Reached only with the box checked and a year that passed every check.
                    viewController.layout(this, 2, 49);
                }
            }
            else if (v == acceptTosView)
            {
                // If the web view is enabled show the Terms and Conditions in it,
                // otherwise open them in a web browser.
                if (AppProperties.getInstance().getBoolean("enable_webview", true)) {
                    // The page address comes from the required tc_url property; enable_webview
                    // counts as true when it is unset.
                    MoviesAppBase.getInstance2().showHtmlPage("Terms of Service",
                            AppProperties.getInstance().getRequired("tc_url"));
                } else {
                    MoviesAppBase.getInstance2().openUrl(
                             AppProperties.getInstance().getRequired("tc_url"));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms_of_service);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        daySpinner = (Spinner) findViewById(R.id.day_spinner);
        yearEdit = (EditText) findViewById(R.id.year_textview);
        okButton = (Button) findViewById(R.id.tos_ok_button);
        termsCheckBox = (CheckBox) findViewById(R.id.terms_conditions);
        acceptTosView = (TextView) findViewById(R.id.accept_tos_view);
        subTitleView = (TextView) findViewById(R.id.tos_sub_title);
        bulletsLayout = (LinearLayout) findViewById(R.id.tos_bullets_layout);
        versionView = (TextView) findViewById(R.id.tos_version);
        copyrightView = (TextView) findViewById(R.id.tos_copyright);
        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(this,
                R.array.months, android.R.layout.simple_spinner_item);
        // Month and day choices come from the months and days array resources, each using the
        // standard spinner item and drop-down layouts.
        final ArrayAdapter<CharSequence> dayAdapter = ArrayAdapter.createFromResource(this,
                R.array.days, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        monthSpinner.setAdapter(monthAdapter);
        daySpinner.setAdapter(dayAdapter);
        yearEdit.setOnClickListener(this);

        okButton.setOnClickListener(this);
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final AndroidMoviesClubApp app = (AndroidMoviesClubApp) MoviesAppBase.getInstance2();
        final MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
        // The version text is formatted from two arguments: the app name and the app's version.
        final Object[] versionArr = new Object[2];
        versionArr[0] = ClubStrings.appName;
        versionArr[1] = app.getVersion();

        final String copyright = messages.getFormattedString(ClubStrings.copyrightFormat,
                new Integer(Calendar.getInstance().get(Calendar.YEAR)));
        final String version = messages.getFormattedString(ClubStrings.versionFormat, versionArr);
        versionView.setText(version);
        copyrightView.setText(copyright);
        subTitleView.setText(ClubStrings.intro);
        acceptTosView.setOnClickListener(this);
        final SpannableString spannableString = new SpannableString(getText(R.string.accept_tos_2));
        // The whole link text is underlined, from index 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        acceptTosView.setText(spannableString);
        // Bullets are added last, once bulletsLayout has been looked up above.
        addBullets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true lets the options menu be shown even though this method adds no items.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallow the search key.
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            // All other keys keep the default handling.
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        final boolean result = super.onPrepareOptionsMenu(menu);
        // On Honeycomb and later, the inherited search view is hidden on this screen; the
        // superclass result is still returned.
        if(AndroidUtil.isHoneycombOrLater  && searchView != null)
            searchView.setVisibility(View.GONE);
        return result;
    }
}
