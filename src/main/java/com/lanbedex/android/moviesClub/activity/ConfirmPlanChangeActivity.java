/*
 * Confirms a plan change without carrier billing by showing the current and new plans and the
 * costs for this month and next. The controller fills the texts through NetworkListener setters
 * and receives the confirm tap as an action code.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.NetworkListener;

public class ConfirmPlanChangeActivity extends MoviesActivity
    implements View.OnClickListener, NetworkListener {
  private TextView currentPlanView;
  private TextView newPlanView;
  private TextView extraCostView;
  private TextView nextMonthCostView;
  private Button confirmButton;

  @Override
  public void onClick(View view) {
    // Only the confirm button is registered, so any click handled here means confirm and is sent
    // as action code 25.
    ViewController viewController = this.viewListener;
    if (viewController != null) {
      viewController.layout(this, 2, 25);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.confirm_change_club);
    currentPlanView = (TextView) findViewById(R.id.current_plan);
    newPlanView = (TextView) findViewById(R.id.new_plan);
    extraCostView = (TextView) findViewById(R.id.extra_cost_this_month);
    nextMonthCostView = (TextView) findViewById(R.id.cost_next_month);
    confirmButton = (Button) findViewById(R.id.confirm_change_club_btn);
    confirmButton.setOnClickListener(this);
  }

  /**
   * As in the carrier variant, host is next month's cost, port the current plan, path the new plan
   * and protocol the extra cost; these views are not null-checked, so onCreate must have run.
   */
  @Override
  public final void setHost(String host) {
    nextMonthCostView.setText(host);
  }

  @Override
  public final void setPort(String port) {
    currentPlanView.setText(port);
  }

  @Override
  public final void setPath(String path) {
    newPlanView.setText(path);
  }

  @Override
  public final void setProtocol(String protocol) {
    extraCostView.setText(protocol);
  }
}
