/*
 * Confirmation screen for switching the club plan. start fills the view with the new plan id and
 * the current plan's description, period and price. Confirming (action 25) posts the plan code to
 * the planKey URL with reply 59. Message 59 then clears the tracker, shows a success alert whose
 * dismissal calls dismissLoading, broadcasts 68 and fetches user info again.
 */
package com.lanbedex.controller;

import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.SubscriptionDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.listener.NetworkListener;

public final class ConfirmPlanChangeController extends BaseController {
    private final String newPlanId;
    private final ClubPlan currentPlan;
    /**
     * planKey is used as the request URL and planCode as its body.
     */
    private final String planKey;
    private final String planCode;

    public ConfirmPlanChangeController(String newPlanId, ClubPlan currentPlan, String planKey, String planCode) {
        super("confirm_plan_change", "Change Membership");
        this.newPlanId = newPlanId;
        this.currentPlan = currentPlan;
        this.planKey = planKey;
	this.planCode = planCode;
    }

    @Override
    public final void start() {
        super.start();
        NetworkListener screen = (NetworkListener)view;
        screen.setPort(newPlanId);
        if (currentPlan != null) {
            screen.setPath(currentPlan.describe());
            // A null or empty period or price shows as None, and a price of 9.99 shows as $9.99.
            // With no current plan, the protocol field is not set at all.
            screen.setProtocol(currentPlan.period != null && currentPlan.period.length() != 0? currentPlan.period : "None");
            screen.setHost(currentPlan.price != null && currentPlan.price.length() != 0? "$"+currentPlan.price : "None");
        } else {
            screen.setPath("None");
            screen.setHost("None");
        }
    }

    @Override
    public final void layout(View2 screen, int type, int action) {
        NetworkListener dialog = (NetworkListener)view;
        switch (type) {
          case 2:
            switch (action) {
              case 25:
                displayMessage(null, "Updating Club plan ...");
                BaseMoviesDataHandler changeHandler = new BaseMoviesDataHandler(this, 59);
                changeHandler.setBody(planCode);
                showInfo(planKey, changeHandler, false);
                return;

              case 48:
                // Action 48 only calls dismissLoading and goes no further.
                dismissLoading();
                return;
            }
          break;
        }
        super.layout(dialog, type, action);
    }

    @Override
    public final void handleMessage(Message2 msg) {
        switch (msg.what) {
          case 59: // updated plan
            showLoadingView();
	    app.getTracker().clear();
            PlanChangeDismissListener dialogListener = new PlanChangeDismissListener(this);
            app.showAlert("Change Club Plan", -1, "Club plan successfully updated.", dialogListener);
	    Message2.broadcast(68);
	    // The user-info fetch is given reply 69 and no message handler.
	    this.showInfo(UrlFactory.userInfoUrl(), new SubscriptionDataHandler(null, 69), false);
            return;

          default:
            super.handleMessage(msg);
            return;
        }
    }
}
