/*
 * Confirms a plan change billed to the carrier, showing the current plan, the new plan, the costs,
 * the phone number and the fine print. A controller fills these through OptionListener setters
 * whose names do not match the fields they write, so the method-to-view mapping below matters.
 * Confirm, cancel and the optional terms link each send their own action code to the view
 * controller.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.OptionListener;

public class ConfirmCarrierPlanChangeActivity extends MoviesActivity
    implements View.OnClickListener, OptionListener {
  private TextView currentPlanView;
  private TextView newPlanView;
  private TextView extraCostView;
  private TextView nextMonthCostView;

  private TextView phoneNumberView;
  private Button confirmButton;
  private Button cancelButton;

  private TextView finePrintView;
  // Terms & Conditions
  private TextView termsLink;
  // i agree
  private CheckBox agreeCheckBox;

  /**
   * Only the phone number view is toggled; confirm and cancel stay visible.
   */
  @Override
  public final void setEnabled(boolean enabled) {
    if (enabled) {
      phoneNumberView.setVisibility(View.VISIBLE);
    } else {
      phoneNumberView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void setCatalogSelected(boolean selected) {
    if (selected) {
      finePrintView.setVisibility(View.VISIBLE);
      finePrintView.setText(ClubStrings.smsNotice);
    } else {
      finePrintView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void setCatalogImage(String phoneNumber) {
    if (phoneNumberView != null) {
      phoneNumberView.setText(phoneNumber);
    }
  }

  @Override
  public final void setOptionVisible(boolean visible) {
    // Checks or unchecks the agreement box; the box may be absent from the layout.
    if (agreeCheckBox != null) {
      agreeCheckBox.setChecked(visible);
    }
  }

  @Override
  public void onClick(View view) {
    ViewController viewController = this.viewListener;
    if (viewController == null) {
      return;
    }
    // Terms sends 37, confirm 25 and cancel 48; the link is null-checked because the layout may
    // not contain it.
    if (view == termsLink && termsLink != null) {
      viewController.layout(this, 2, 37);
    } else if (view == confirmButton) {
      viewController.layout(this, 2, 25);
    } else if (view == cancelButton) {
      viewController.layout(this, 2, 48);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_carrier_change_club);
    currentPlanView = (TextView) findViewById(R.id.current_plan);
    newPlanView = (TextView) findViewById(R.id.new_plan);
    extraCostView = (TextView) findViewById(R.id.extra_cost_this_month);
    nextMonthCostView = (TextView) findViewById(R.id.cost_next_month);
    phoneNumberView = (TextView) findViewById(R.id.phone_number);
    confirmButton = (Button) findViewById(R.id.confirm_change_club_btn);
    cancelButton = (Button) findViewById(R.id.cancel_change_club_btn);
    finePrintView = (TextView) findViewById(R.id.att_payment_method_fineprint);
    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    termsLink = (TextView) findViewById(R.id.tc);
    if (termsLink != null) {
      termsLink.setOnClickListener(this);
    }
    agreeCheckBox = (CheckBox) findViewById(R.id.agree_tc);
  }

  /**
   * setHost writes the next-month cost, setPort the current plan, setPath the new plan and
   * setProtocol the extra cost for this month.
   */
  @Override
  public final void setHost(String text) {
    // Only the next-month view is null-checked; the other three setters assume their views exist.
    if (nextMonthCostView != null) {
      nextMonthCostView.setText(text);
    }
  }

  @Override
  public final void setPort(String text) {
    currentPlanView.setText(text);
  }

  @Override
  public final void setPath(String text) {
    newPlanView.setText(text);
  }

  @Override
  public final void setProtocol(String text) {
    extraCostView.setText(text);
  }
}
