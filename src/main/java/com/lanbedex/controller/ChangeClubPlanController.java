/*
 * Sets up the credit-card controller for club plan changes and sign-ups, then takes over its
 * form's submit action. Each factory sets a view name, an account URL and a mode. On submit,
 * layout checks required fields when the mode asks for it, describes the customer's current plan
 * and looks up the selected one. It hands both to the app, either as a purchase or as a plan
 * change request. Other events, and every event while a rental movie is set, go to the parent
 * controller.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.CreditCardFormView;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.app.model.Customer;
import com.lanbedex.api.requests.UrlFactory;

public final class ChangeClubPlanController extends ChangeCreditCardController {


       private ChangeClubPlanController(
           String name, String requestUrl, int mode)
    {
    super(name, requestUrl, mode);
    }

    public ChangeClubPlanController() {
        this("change_club_plan", UrlFactory.accountUrl("change_sub"), 1);
        title = "Change Club Plan";
    }

    public static ChangeCreditCardController createSelectClubPlan() {
        ChangeClubPlanController controller =
            new ChangeClubPlanController(
                "select_club_plan",
                UrlFactory.accountUrl("change_sub"),
                1);
        controller.title = "Club Selection";
        return controller;

    }

    /**
     * Mode 3 has bit 2 set (3 & 2 = 2), so this form's submit checks for missing fields; the mode
     * 1 forms (1 & 2 = 0) skip that check.
     */
    public static ChangeCreditCardController createRentalCreditCard(){
            ChangeClubPlanController controller =
                new ChangeClubPlanController(
                    "rental_credit_card",
                    UrlFactory.accountUrl("subscribe"),
                    3);
            controller.title =ClubStrings.joinClubLabel;
            return controller;
    }


    public static ChangeCreditCardController createChangeClubAndCreditCard()  {
        ChangeClubPlanController controller =
            new ChangeClubPlanController(
                "change_club_and_credit_card",
                UrlFactory.accountUrl("subscribe"),
                3);
        controller.title = "Change Club Plan";
        return controller;
    }

    @Override
    public final void start() {
        super.start();

        CreditCardFormView view = (CreditCardFormView) this.view;
        // Movie details are shown only when a rental movie is attached to this controller.
        if (this.rentalMovie != null) {
            view.showMovieInfo();
        }
    }

    @Override
    public final void layout(View2 view, int group, int id) {
    	CreditCardFormView ccfv = (CreditCardFormView) view;
        // While a rental movie is set, every event, submit included, is left to the parent's
        // layout.
        if (this.rentalMovie == null) {
            if (2 == group) {

                switch (id) {

                case 28: {

                    // Missing fields are only checked when bit 2 of mode is set; when one is missing the
                    // alert is shown and nothing is sent.
                    if ((this.mode & 2) == 2) {
                        String emptyFields = missingFields(ccfv);
                        if (!isBlank(emptyFields)) {
                            app.showAlert("Missing Fields", -1, "Please enter the missing fields:\n" + emptyFields, null);
                            return;
                        }
                    }

                    int currentPlanId = Customer.getInstance().customerId;

                    // The current plan is looked up in the club history by the customer's
                    // customerId; when no plan matches, the description stays the no-club text.
                    ClubPlan currentPlan = this.clubInfo.history.findPlanById(currentPlanId);

                    String description = "No Club. Individual rentals only";
                    if (currentPlan != null) {
                        description = currentPlan.describe();
                    }

                    ClubPlan selectedPlan = clubInfo.history.findPlanById(ccfv.getPlanSelection());

                    // The purchase path is taken only when billing is enabled and billing_method
                    // equals the one vendor value checked here, ignoring case; a missing property
                    // or any other value sends a plan change with the request URL and the payment
                    // query built from the form.
                    String vendor = AppProperties.getInstance().getProperty("billing_method", null);
                    if ((app.isBillingEnabled()) && (vendor != null) && (vendor.compareToIgnoreCase("att") == 0)) {
                        app.startPlanPurchase(description, selectedPlan);
                    }
                    else {
                        app.startPlanChange(description, selectedPlan, this.requestUrl, buildPaymentQuery(ccfv));
                    }
                    return;
                }

                // Id 48 only dismisses the loading indicator and returns before the parent's
                // layout runs.
                case 48:
                    dismissLoading();
                    return;

                default:
                    break;
                }
            }
        }

        super.layout(ccfv, group, id);
    }
}
