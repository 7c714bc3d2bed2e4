/*
 * Shows a confirmation screen for changing or cancelling a carrier-billed club plan and runs the
 * payment through a SubscriptionController. start fills the view from the embedded plan, or with
 * "None" labels when there is no plan, creates the purchase flow once and registers for messages.
 * Approving in layout stores the payment method and amount before starting the purchase. Messages
 * 85 and 1000 restart the purchase with those stored values, so they rely on approve having run
 * first. Messages 1 to 4 and detach cancel the pending purchase; detach also drops the flow and
 * both listener registrations.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.OptionListener;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.message.Message2;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;

/**
 * This confirms the user's intent to change carrier club plans, and reflects
 * data from the server about the payment. Cancels a pending
 * transaction on a background key or exit.
 */
public final class ConfirmCarrierPlanChangeController extends CompanionSetupController {
	private final ClubPlan plan;
	private final String headline;
	private String paymentMethod;
	private String paymentAmount;
	/**
	 * Read once at construction; when it is null, the terms option only logs an error.
	 */
	private final String termsUrl = AppProperties.getInstance().getProperty("tc_url", null);
	private SubscriptionController purchaseFlow;

	/**
	 * Creates a new instance that embeds a plan until the user confirms it.
	 *
	 * @param title	Text that may explain the plan
	 * @param embed	Plan that the user wants to pay for, or null for cancel
	 */
	public ConfirmCarrierPlanChangeController(final String title, final ClubPlan embed) {
		super("confirm_carrier_plan_change", ClubStrings.monthlyPlanChangeTitle, false);

		headline = title;
		plan = embed;
	}

	@Override
	public final void start() {
		super.start();

		final OptionListener catalog = (OptionListener) view;
		// The option is shown only when the stored agreement flag is true; the flag is false if
		// the preference was never written.
		final boolean terms = PrefUtil.getBooleanPreference(TAG,
				"com.lanbedex.common.moviesClub.controller.ConfirmCarrierPlanChangeController.agreed_to_tc", false);
		catalog.setOptionVisible(terms);
		catalog.setPort(headline);


		final String price;
		if (plan != null) {
			catalog.setPath(plan.describe());
			String credits = "";
			// Example: price "9.99" and credits "5" give "You will be charged $9.99 for 5
			// credits". If either value is blank the line stays empty.
			if (!SubscriptionController.isBlank(plan.price) && !SubscriptionController.isBlank(plan.credits)) {
				final MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
				final Object[] formatArgs = {plan.price, plan.credits, null};
				credits = messages.getFormattedString("You will be charged $%s for %s credits", formatArgs);
			}
			catalog.setProtocol(credits);	
			// A price of "9.99" becomes "$9.99"; a null or empty price shows "None".
			price = ((plan.price != null) && (plan.price.length() != 0)) ?
					("$" + plan.price) : "None";
			catalog.setHost(price);
			catalog.setCatalogImage(app.formatMessage(this, false));
		} else {
			catalog.setPath("None");
			price = "None";

			catalog.setHost(price);

			catalog.setCatalogImage(app.formatMessage(this, false));
		}

		catalog.setCatalogSelected(SubscriptionController.needsSmsAuth());
		catalog.setEnabled(SubscriptionController.requiresMdnBilling());
		// Created only once, so a second start keeps the existing flow and its pending state.
		if (purchaseFlow == null) {
			purchaseFlow = new SubscriptionController();
		}

		Message2.addListener(this);
	}

	@Override
	public final void layout(final View2 view, final int panel, final int element) {
		final OptionListener screen = (OptionListener) this.view;

		if (2 == panel) {
			switch (element) {
			case 25: // approve
				// A plan id of 0 is treated like a missing plan, so approving then sends a cancel
				// with an empty amount instead of a monthly charge.
				if ((plan != null) && (plan.planId != 0)) {
					paymentMethod = "mrc";
					paymentAmount = plan.price;
					purchaseFlow.startPurchase(paymentMethod, paymentAmount);
				} else {
					paymentMethod = "cancel";
					paymentAmount = "";
					purchaseFlow.startPurchase(paymentMethod, paymentAmount);
				}
				return;
			case 48:
				dismissLoading();
				return;
			case 37: // terms and conditions

				if (termsUrl != null) {
					if(AppProperties.getInstance().getBoolean("enable_webview",true))
						app.showHtmlPage("Terms & Conditions", termsUrl);
					else
						app.openUrl(termsUrl);
				} else {
					Logger.error("ConfirmCarrierPlanChangeController", "onBaseViewEvent: no URL for terms and conditions.");
				}

				return;
			default:
			}
		}

		// Other events go to the superclass with this controller's own view, not the view
		// argument.
		super.layout(screen, panel, element);
	}

	@Override
	public final void handleMessage(final Message2 message) {



		switch (message.what) {
		case 93:
			final OptionListener catalog = (OptionListener) view;

			catalog.setCatalogImage(app.formatMessage(this, false));
			break;

		case 85:
		case 1000:
			purchaseFlow.startPurchase(paymentMethod, paymentAmount);
			break;
		// No break: after cancelling, these fall into default so the superclass handles them too.
		case 1:
		case 2:
		case 3:
		case 4:
			purchaseFlow.cancelPurchase();
		default:
			super.handleMessage(message);
			break;
		}
	}

	@Override
	public final void detach() {
		super.detach();
		if (purchaseFlow != null) {
			Message2.removeListener(purchaseFlow);
			// Cancelling before dropping the reference stops a purchase that is still pending. A
			// later start then builds a new flow.
			purchaseFlow.cancelPurchase();
			purchaseFlow = null;
		}
		Message2.removeListener(this);
	}
}
