/*
 * Extends the rental confirmation screen for carrier billing, adding a terms and conditions link
 * and an agreement checkbox. The layout can be chosen by name through an intent extra, and the
 * terms link is optional, so it is null-checked. Taps other than on the terms link are passed on
 * to the parent's click handling.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.ErrorListener;

public class ConfirmCarrierBillingActivity extends ConfirmRentalActivity
    implements View.OnClickListener, ErrorListener {
  // Terms & Conditions
  private TextView termsLink;
  // i agree
  private CheckBox agreeCheckBox;

  @Override
  public void onClick(View view) {
    ViewController viewController = this.viewListener;
    // Checking for null first keeps a null view from matching an absent link, so such taps fall
    // through to the parent.
    if (view == termsLink && termsLink != null) {
      if (viewController != null) {
        viewController.layout(this, 2, 37);
      }
    } else {
      super.onClick(view);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The superclass runs first, and this class then sets its own content view and binds the
    // views.
    super.onCreate(savedInstanceState);
    // the layout can be overridden by name through the intent
    int layoutId = R.layout.confirm_rental;
    Intent intent = getIntent();
    String layoutName = intent.getStringExtra("layout_id");
    if (layoutName != null) {
      Resources resources = getResources();
      // getIdentifier returns 0 when no layout has that name, and the check below relies on this.
      layoutId = resources.getIdentifier(layoutName, "layout", getPackageName());
    }
    // If the named layout is missing, nothing is inflated or bound and the screen stays without
    // content.
    if (layoutId == 0) {
      Logger.error("ConfirmCarrierChargeActivity", "onCreate: Unable to get layout ID for "
          + layoutName);
    } else {
      setContentView(layoutId);
      bindViews();
      termsLink = (TextView) findViewById(R.id.tc);
      if (termsLink != null) {
        termsLink.setOnClickListener(this);
      }
      agreeCheckBox = (CheckBox) findViewById(R.id.agree_tc);
    }
  }
}
