/*
 * Runs the plan change and credit card entry screen: a controller pushes catalog data into it and
 * reads the entered card details back out. The four plan radio buttons stand for plan numbers, and
 * currentPlan records the plan the account already has, so the purchase button is enabled only
 * when the selection differs from it. The card fields and the plan section start out hidden and
 * are revealed through showForm, showPlanSection and showMovieInfo; showForm should be called
 * before showPlanSection if the divider and credit label should appear with the plans. Purchase
 * and cancel taps are forwarded to the view controller as action codes.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.listener.CreditCardFormView;

public class ChangeCreditCardActivity extends MoviesActivity
    implements View.OnClickListener, CatalogListener, CreditCardFormView {
  private TextView creditLabel;
  private View divider;
  private TextView cardLabel;
  private TextView radioButtonsLabel;
  // plan choices: A = 1, B = 2, C = 3, D = 0
  private RadioButton planRadioA;
  private RadioButton planRadioB;
  private RadioButton planRadioC;
  private RadioButton planRadioD;
  private EditText firstNameField;
  private EditText lastNameField;
  private Spinner cardTypeSpinner;
  private EditText cardNumberField;
  private TextView expireLabel;
  private Spinner expireMonthSpinner;
  private Spinner expireYearSpinner;
  private EditText securityCodeField;
  private EditText zipCodeField;
  private Button purchaseButton;
  private Button cancelButton;
  /**
   * Plan number the account is on now, using the same numbering as the radio buttons; it starts at
   * 1, plan A.
   */
  private int currentPlan;
  /**
   * Set by showForm and read by showPlanSection to decide whether the divider and credit label
   * appear.
   */
  private boolean formShown;

  /**
   * The defaults match onCreate, where plan A is checked, so the purchase button logic starts out
   * consistent.
   */
  public ChangeCreditCardActivity() {
    formShown = false;
    currentPlan = 1;
  }

  /**
   * Returns the spinner's selected item cast to String.
   */
  private final static String getSpinnerText(Spinner spinner) {
    return (String) spinner.getSelectedItem();
  }

  /**
   * Example: with currentPlan 2, a tap on A gives selection 1, which differs, so purchase is
   * enabled; a tap back on B gives 2, so it is disabled again.
   */
  private void updatePurchaseButton() {
    boolean enabled = currentPlan != getPlanSelection();
    purchaseButton.setEnabled(enabled);
  }

  @Override
  public final void onItemChanged(Object item) {
    final ImageView image = (ImageView) findViewById(R.id.poster_art);
    image.setImageDrawable((Drawable) item);
  }

  @Override
  public final void onCatalogEntry(String packageA, String packageB, String packageC) {
    final String textA;
    final String textB;
    final String textC;
    // Adds the current-plan marker to the label of the matching plan; any value outside 0 to 3
    // falls to default and leaves every label plain.
    switch (currentPlan) {
      default:
        textA = packageA;
        textB = packageB;
        textC = packageC;
        break;
      case 0: // package D
        textA = packageA;
        textB = packageB;
        textC = packageC;
        // Plan D has no text from the catalog, so the marker is appended to whatever label D
        // already shows.
        planRadioD.setText(planRadioD.getText() + " (Current Plan)");
        break;
      case 1:
        textA = packageA + " (Current Plan)";
        textB = packageB;
        textC = packageC;
        break;
      case 2:
        textA = packageA;
        textB = packageB + " (Current Plan)";
        textC = packageC;
        break;
      case 3:
        textA = packageA;
        textB = packageB;
        textC = packageC + " (Current Plan)";
        break;
    }
    planRadioA.setText(textA);
    planRadioB.setText(textB);
    planRadioC.setText(textC);
  }

  @Override
  public final void onCatalogIndex(int index) {
    // Storing the index here makes it the baseline for updatePurchaseButton, and purchase is
    // disabled because the checked plan now equals it.
    currentPlan = index;
    purchaseButton.setEnabled(false);
    // Exactly one radio is checked for an index from 0 to 3; any other index leaves all four
    // unchecked.
    planRadioA.setChecked(1 == currentPlan);
    planRadioB.setChecked(2 == currentPlan);
    planRadioC.setChecked(3 == currentPlan);
    planRadioD.setChecked(0 == currentPlan);
  }

  @Override
  public final void onCatalogName(String name) {
    final TextView title = (TextView) findViewById(R.id.title);
    title.setText(name);
  }

  @Override
  public final void setCatalogTitle(String title) {
    final TextView price = (TextView) findViewById(R.id.price);
    price.setText(title);
  }

  @Override
  public final void setCatalogSubtitle(String text) {
  }

  @Override
  public final void setCatalogLoaded(boolean loaded) {

  }

  @Override
  public final void showForm() {
    // Enables purchase even if the selected plan equals the current plan, since once the card form
    // is shown a purchase no longer depends on a plan change.
    formShown = true;
    purchaseButton.setEnabled(true);
    firstNameField.setVisibility(View.VISIBLE);
    lastNameField.setVisibility(View.VISIBLE);
    cardLabel.setVisibility(View.VISIBLE);
    cardTypeSpinner.setVisibility(View.VISIBLE);
    cardNumberField.setVisibility(View.VISIBLE);
    expireLabel.setVisibility(View.VISIBLE);
    expireMonthSpinner.setVisibility(View.VISIBLE);
    expireYearSpinner.setVisibility(View.VISIBLE);
    securityCodeField.setVisibility(View.VISIBLE);
    zipCodeField.setVisibility(View.VISIBLE);
  }

  @Override
  public final void refreshCatalog() {

  }

  @Override
  public final void setSmallPrint(String text) {
    final TextView smallPrint = (TextView) findViewById(R.id.ccc_small_print);
    smallPrint.setText(text);

  }

  @Override
  public final void setCatalogVisible(boolean visible) {

  }

  @Override
  public final void setCatalogEnabled(boolean enabled) {

  }

  @Override
  public final void setCatalogSelected(boolean selected) {

  }

  @Override
  public final void setCatalogFocused(boolean focused) {

  }

  @Override
  public final void setCatalogImage(String path) {

  }

  @Override
  public final void setCatalogGenre(String genre) {

  }

  @Override
  public final void setCatalogYear(String year) {

  }

  @Override
  public final void setCatalogRuntime(String runtime) {

  }

  @Override
  public final void showPlanSection() {
    radioButtonsLabel.setVisibility(View.VISIBLE);
    planRadioA.setVisibility(View.VISIBLE);
    planRadioB.setVisibility(View.VISIBLE);
    planRadioC.setVisibility(View.VISIBLE);
    planRadioD.setVisibility(View.VISIBLE);
    // The divider and credit label belong to the card form, so they appear here only if showForm
    // has already run.
    if (formShown) {
      divider.setVisibility(View.VISIBLE);
      creditLabel.setVisibility(View.VISIBLE);
    }
    final View smallPrintHolder = findViewById(R.id.ccc_small_print_holder);
    smallPrintHolder.setVisibility(View.VISIBLE);
  }

  @Override
  public final void setCatalogDirector(String director) {

  }

  /**
   * Shows the movie info block together with the divider and credit label, whether or not the form
   * is shown.
   */
  @Override
  public final void showMovieInfo() {
    final View movieInfo = findViewById(R.id.movie_info);
    movieInfo.setVisibility(View.VISIBLE);
    divider.setVisibility(View.VISIBLE);
    creditLabel.setVisibility(View.VISIBLE);
  }

  @Override
  public final void setCatalogCast(String cast) {

  }

  @Override
  public final void hidePlanRadioD() {
    planRadioD.setVisibility(View.GONE);
  }

  @Override
  public final void setCatalogStudio(String studio) {

  }

  @Override
  public final String getCardType() {
    // cc_type_display supplies the spinner labels and cc_type_key the values, so both arrays must
    // keep the same order and length for this index lookup to return the right key.
    final int position = cardTypeSpinner.getSelectedItemPosition();
    Resources resources = getResources();
    String[] key = resources.getStringArray(R.array.cc_type_key);
    return key[position];
  }

  @Override
  public final String getCardNumber() {
    return cardNumberField.getText().toString();
  }

  @Override
  public final String getExpireMonth() {
    return getSpinnerText(expireMonthSpinner);
  }

  @Override
  public final String getExpireYear() {
    return getSpinnerText(expireYearSpinner);
  }

  @Override
  public final String getSecurityCode() {
    return securityCodeField.getText().toString();
  }

  @Override
  public final String getCountry() {
    // The country is fixed and is not taken from any field.
    return "US";
  }

  @Override
  public final String getZipCode() {
    return zipCodeField.getText().toString();
  }

  /**
   * Returns 1, 2 or 3 for A, B or C, and 0 when D is checked or when no radio is checked.
   */
  @Override
  public final int getSelectedPlan() {
    int product = 0;
    if (planRadioA.isChecked()) {
      product = 1;
    } else if (planRadioB.isChecked()) {
      product = 2;
    } else if (planRadioC.isChecked()) {
      product = 3;
    }
    return product;
  }

  @Override
  public final String getFirstName() {
    return firstNameField.getText().toString();
  }

  @Override
  public final String getLastName() {
    return lastNameField.getText().toString();
  }

  /**
   * Uses the same mapping as getSelectedPlan; the D branch also gives 0, so D and no selection
   * cannot be told apart.
   */
  @Override
  public final int getPlanSelection() {
    int product = 0;
    if (planRadioA.isChecked()) {
      product = 1;
    } else if (planRadioB.isChecked()) {
      product = 2;
    } else if (planRadioC.isChecked()) {
      product = 3;
    } else if (planRadioD.isChecked()) {
      product = 0;
    }
    return product;
  }

  @Override
  public final void setFirstAndLastName(String firstName, String lastName) {
    firstNameField.setText(firstName);
    lastNameField.setText(lastName);
  }

  @Override
  public void onClick(View view) {
    ViewController listener = this.viewListener;
    // Without a controller, radio taps are ignored as well, so the purchase button is not updated
    // either.
    if (listener != null) {
      if (view == purchaseButton) {
        // Purchase sends action code 28 and cancel sends 48; a radio tap only recomputes the
        // purchase button state.
        listener.layout(this, 2, 28);
      } else if (view == planRadioA) {
        updatePurchaseButton();
      } else if (view == planRadioB) {
        updatePurchaseButton();
      } else if (view == planRadioC) {
        updatePurchaseButton();
      } else if (view == planRadioD) {
        updatePurchaseButton();
      } else if (view == cancelButton) {
        listener.layout(this, 2, 48);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ccc);
    creditLabel = (TextView) findViewById(R.id.ccc_enter_credit_label);
    radioButtonsLabel = (TextView) findViewById(R.id.ccc_radio_buttons_label);
    planRadioA = (RadioButton) findViewById(R.id.ccc_radio_button_a);
    planRadioB = (RadioButton) findViewById(R.id.ccc_radio_button_b);
    planRadioC = (RadioButton) findViewById(R.id.ccc_radio_button_c);
    planRadioD = (RadioButton) findViewById(R.id.ccc_radio_button_d);
    divider = findViewById(R.id.ccc_divider);
    firstNameField = (EditText) findViewById(R.id.ccc_first_name);
    lastNameField = (EditText) findViewById(R.id.ccc_last_name);
    cardLabel = (TextView) findViewById(R.id.ccc_credit_card_label);
    cardTypeSpinner = (Spinner) findViewById(R.id.ccc_credit_card_type);
    cardNumberField = (EditText) findViewById(R.id.ccc_credit_card);
    expireLabel = (TextView) findViewById(R.id.ccc_credit_card_expire_label);
    expireMonthSpinner = (Spinner) findViewById(R.id.ccc_credit_card_expire_month_spinner);
    expireYearSpinner = (Spinner) findViewById(R.id.ccc_credit_card_expire_year_spinner);
    securityCodeField = (EditText) findViewById(R.id.ccc_credit_card_security_code);
    zipCodeField = (EditText) findViewById(R.id.ccc_zip_code);
    purchaseButton = (Button) findViewById(R.id.ccc_purchase_button);
    cancelButton = (Button) findViewById(R.id.ccc_cancel_button);
    // Checking A matches the currentPlan default of 1 set in the constructor.
    planRadioA.setChecked(true);
    // All three spinners share the platform's simple item and dropdown layouts and are filled from
    // string array resources.
    final int itemView = android.R.layout.simple_spinner_item;
    ArrayAdapter<CharSequence> cardTypeAdapter = ArrayAdapter.createFromResource(this,
        R.array.cc_type_display, itemView);
    ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(this,
        R.array.months, itemView);
    ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(this, R.array.years,
        itemView);
    cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    cardTypeSpinner.setAdapter(cardTypeAdapter);
    expireMonthSpinner.setAdapter(monthAdapter);
    expireYearSpinner.setAdapter(yearAdapter);
    planRadioA.setOnClickListener(this);
    planRadioB.setOnClickListener(this);
    planRadioC.setOnClickListener(this);
    planRadioD.setOnClickListener(this);
    purchaseButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    // Keeps the soft keyboard hidden when the screen opens, even though it contains text fields.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
}
