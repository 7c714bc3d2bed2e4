/*
 * Sells a credit package for one movie. start branches on the required "cobrand" property. With
 * "ATT", it creates a SubscriptionController and either asks it for the phone number or requests
 * the package list at once. With any other value, it deactivates the view control. The package
 * list comes back as message 34, which fills the label and selectedCredits. The buy button later
 * purchases that package, through the helper on the ATT path or through a direct URL request that
 * answers with message 70. The controller listens for Message2 broadcasts between start and
 * detach.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.ToggleListener;
import com.lanbedex.app.model.ByteRange;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.ProfileList;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.api.requests.UserInfoDataHandler;
import com.lanbedex.subscription.passcode.SubscriptionController;

public final class BuyCreditsController extends BaseController {
	
	/**
	 * Its movieKey builds the package request, and message 70 shows the rental confirmation only
	 * when it is non-null.
	 */
	private Movie movie;
	/**
	 * Set only when message 34 arrives with a non-empty list, so the buy button depends on the
	 * packages having loaded first. end is the credit count, and label is shown after a dollar
	 * sign and also sent as the package code.
	 */
	private ByteRange selectedCredits;
	private SubscriptionController purchaseHelper;
	
	/**
	 * Kept with packageCode so that message 85 can restart the same purchase through the helper.
	 */
	private String paymentType;
	private String packageCode;
	
	/**
	 * Loads the credit packages offered for the movie.
	 */
	private void loadMovieInfo() {
		displayMessage(null, "Loading ..."); 
		// The handler is built with code 34, which handleMessage treats as the loaded package
		// list.
		showInfo(UrlFactory.creditsToBuyUrl(movie.movieKey), new UserInfoDataHandler(this, 34), false);
	}

	@Override
	public final void start() {
		super.start();

		ToggleListener control = (ToggleListener) this.view;
		
		String cobrand = AppProperties.getInstance().getRequired("cobrand");
		// Only the ATT cobrand buys through SubscriptionController; other cobrands buy with a
		// direct URL request in layout.
		if (cobrand != null && "ATT".equals(cobrand)) {
			// Reused across repeated starts; detach cancels it and clears the field, so the next
			// start creates a fresh helper.
			if (purchaseHelper == null) {
				purchaseHelper = new SubscriptionController();
			}
			
			String phone = PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null);
			// With no stored preference, the helper is asked for the phone number instead, and the
			// package list is not requested here.
			if (phone == null) {
				purchaseHelper.onMdnRequested(this, false);
			}
			else {
				loadMovieInfo();
			}
			
			control.setHint(app.formatMessage(this));
			control.setEnabled(SubscriptionController.requiresMdnBilling());
		}
		else {
			control.setActive(false);
		}

		control.setCatalogSelected(SubscriptionController.needsSmsAuth());
		
		// Paired with removeListener in detach; without it, handleMessage would not get the
		// broadcast codes.
		Message2.addListener(this);
	}

	/**
	 * Starts the credit purchase when the buy button is selected.
	 */
	@Override
	public final void layout(View2 caller, int category, int component) {
		// Only category 2, component 44 is handled here; every other event, including other
		// components of category 2, reaches super.layout.
		if (2 == category) { 
			switch (component) {
				// buy credits button
				case 44:
					
					displayMessage(null, "Buying Credits ...");
					
					String cobrand = AppProperties.getInstance().getRequired("cobrand");
					if (cobrand != null && "ATT".equals(cobrand)) {
						paymentType = "credits";
						packageCode = selectedCredits.label;
						purchaseHelper.startPurchase(paymentType, selectedCredits.label);
					}
					else {
						// Sends the package label and its credit count as text, for example end 5
						// gives "5". The handler code 70 brings the reply back as the
						// credits-bought message.
						showInfo(UrlFactory.buyCreditsUrl(selectedCredits.label, Integer.toString(selectedCredits.end)), new BaseMoviesDataHandler(this, 70), false);
					}
					
				// Returning here keeps the buy click away from the base handling.
				return;
				
				default:
					break;
			}
		}

		super.layout(caller, category, component);
	}

	/**
	* Handles the purchase flow messages and the loaded credit packages.
	*/
	@Override
	public final void handleMessage(Message2 msg) {
		ToggleListener control = (ToggleListener) this.view;

		// default sits in the middle of the switch, so codes 1 to 4 run the cancel and then the
		// base handler, while codes listed after default are still matched by value.
		switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Cases 1 to 4 cancel the purchase, if any, then fall through to the base handling.
				// purchaseHelper is created only on the ATT path.
				if (purchaseHelper != null) {
					purchaseHelper.cancelPurchase();
				}
			default:
				super.handleMessage(msg);
			break;

			case 1000:
				loadMovieInfo();
			break;

			case 93:
				control.setHint(app.formatMessage(this, false));
			break;
			
			// credit packages loaded
			case 34:
				showLoadingView();
				
				ProfileList userProfiles = (ProfileList) msg.obj1;
				// A null or empty list leaves both the label and selectedCredits as they were.
				if (userProfiles != null && userProfiles.size() > 0) {
					ByteRange packageRange = userProfiles.getProfile(0);
					// For a first package with end 10 and label "4.99", the text reads "Buy 10
					// credits for $4.99 to watch this movie."
					control.setLabel(PlatformRegistry.getPlatform().getSettings().getFormattedString(
							"Buy %d credits for $%s to watch this movie.", new Integer(packageRange.end), packageRange.label));
					selectedCredits = packageRange;
				}
				
			break;
		
			// credits bought
			case 70:
				showLoadingView();
				
				// The bought count is added to the shared customer balance locally, without a new
				// balance request.
				Customer.getInstance().credits += selectedCredits.end;
				
				if (movie != null) {
					app.showConfirmRental(movie, true);
					dismissLoading();
				}
				
			break;
			case 85:
				purchaseHelper.startPurchase(paymentType, packageCode);
			break;
		}
	}

	/**
	 * De-reference any temporary associations.
	 */
	@Override
	public final void detach() {
		// Both listeners are removed, and any open purchase is cancelled, before the base detach.
		Message2.removeListener(this);
		if (purchaseHelper != null) {
			Message2.removeListener(purchaseHelper);
			purchaseHelper.cancelPurchase();
			purchaseHelper = null;
		}

		super.detach();
		showLoadingView();
	}

	protected BuyCreditsController(Movie movie) {
		super(null);
		this.movie = movie;
	}
}
