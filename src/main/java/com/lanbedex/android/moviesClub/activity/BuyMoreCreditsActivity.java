/*
 * Runs the screen for buying more credits, where a controller fills in the message, phone number
 * and payment fine print through the ToggleListener callbacks. The views are looked up once in
 * onCreate, so the callbacks are only valid after it has run. Clicks on the phone number input and
 * the confirm button are both passed to the view controller with the same action code.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.ToggleListener;

public class BuyMoreCreditsActivity extends MoviesActivity implements
    View.OnClickListener, ToggleListener {
  private TextView phoneNumber;
  private EditText phoneNumberInput;
  private TextView buyCreditsMsg;
  private Button confirmButton;
  private TextView paymentFinePrint;

  @Override
  public final void setEnabled(boolean enabled) {
    // Switches between two mutually exclusive views: enabled shows the read-only number, and
    // disabled shows the editable input in its place.
    if (enabled) {
      phoneNumberInput.setVisibility(View.GONE);
      phoneNumber.setVisibility(View.VISIBLE);
    } else {
      phoneNumberInput.setVisibility(View.VISIBLE);
      phoneNumber.setVisibility(View.GONE);
    }
  }

  @Override
  public final void setLabel(String label) {
    buyCreditsMsg.setText(label);
  }

  /**
   * Hides the read-only number whatever the argument is, and leaves the input's visibility as it
   * was.
   */
  @Override
  public final void setActive(boolean state) {
    phoneNumber.setVisibility(View.GONE);
  }

  @Override
  public final void setHint(String hint) {
    // The hint is written into the read-only number view, not into the input field.
    if (phoneNumber != null) {
      phoneNumber.setText(hint);
    }
  }

  @Override
  public final void setCatalogSelected(boolean selected) {
    // Selecting the catalog shows the fine print with the shared SMS notice text, and deselecting
    // hides it.
    if (selected) {
      paymentFinePrint.setVisibility(View.VISIBLE);
      paymentFinePrint.setText(ClubStrings.smsNotice);
    } else {
      paymentFinePrint.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    ViewController listener = this.viewListener;
    if (listener != null) {
      // Both registered views reach this call, so the controller cannot tell from the code 44
      // which one was tapped.
      listener.layout(this, 2, 44);
    }
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    setContentView(R.layout.buy_more_credits);
    phoneNumber = (TextView) findViewById(R.id.phone_number);
    buyCreditsMsg = (TextView) findViewById(R.id.buy_credits_msg);
    confirmButton = (Button) findViewById(R.id.confirm_change_club_btn);
    phoneNumberInput = (EditText) findViewById(R.id.enter_phone_number);
    paymentFinePrint = (TextView) findViewById(R.id.att_payment_method_fineprint);
    phoneNumberInput.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
  }
}
