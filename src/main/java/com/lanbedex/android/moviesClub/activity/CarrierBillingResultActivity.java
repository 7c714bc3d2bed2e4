/*
 * Shows the outcome of a carrier billing purchase, with a description chosen by the launching
 * intent and buttons to check status, cancel, or report a problem. Each tap is turned into a
 * distinct action code for the view controller, and nothing happens if no controller is attached.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.ResultListener;

public class CarrierBillingResultActivity extends MoviesActivity implements
    View.OnClickListener, ResultListener {
  private Button checkStatusButton;
  private Button cancelButton;
  private TextView statusView;
  private TextView reportProblemView;

  @Override
  public void onClick(View v) {
    ViewController viewController = this.viewListener;
    // With no controller attached, every tap is dropped.
    if (viewController == null) {
      return;
    }
    if (checkStatusButton == v) {
      viewController.layout(this, 2, 42);
    } else if (cancelButton == v) {
      viewController.layout(this, 2, 43);
    } else if (reportProblemView == v) {
      viewController.layout(this, 2, 41);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.carrier_billing_result);
    Intent intent = getIntent();
    Resources resources = getResources();
    // The extra holds a string resource name rather than text, and it is resolved in this package
    // to an id and then to the string itself.
    String description = intent.getStringExtra("description_id");
    int descriptionId = resources.getIdentifier(description, "string", getPackageName());
    description = resources.getString(descriptionId);
    // description
    TextView view = (TextView) findViewById(R.id.description);
    view.setText(description);
    // The description view is hidden when there is no text to show.
    view.setVisibility(description != null ? View.VISIBLE : View.GONE);
    statusView = (TextView) findViewById(R.id.status);
    // status
    checkStatusButton = (Button) findViewById(R.id.check_purchase_status_button);
    checkStatusButton.setOnClickListener(this);

    cancelButton = (Button) findViewById(R.id.cancel_purchase_button);
    cancelButton.setOnClickListener(this);

    reportProblemView = (TextView) findViewById(R.id.report_problem);
    reportProblemView.setOnClickListener(this);
  }
}
