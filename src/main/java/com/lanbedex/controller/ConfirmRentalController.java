/*
 * Confirms a movie rental and lets the user pick the standard or 3D version, one of up to three
 * club plan ranks or no club, and optional credit packs. refreshView fills the view from the
 * movie, the customer and the cached plans, and requests plans (reply 58) or credit packs (reply
 * 34) when they are missing. The layout handlers only record the choice in selectedMovie,
 * purchaseType and purchaseAmount. Approving either buys a credit pack or calls startPurchase,
 * which picks carrier billing, the SubscriptionController flow, or a direct rent request answered
 * by message 51. The static SubscriptionController.purchaseInFlight flag marks the 3D choice and
 * is read when the rent reply arrives. detach unregisters and cancels any pending purchase.
 */
package com.lanbedex.controller;

import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.MyMoviesDataHandler;
import com.lanbedex.api.requests.ProfileDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.api.requests.UserInfoDataHandler;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.model.ByteRange;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Navigator;
import com.lanbedex.app.model.ProfileList;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.message.Message2;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;

import java.util.Date;

/**
 * Confirms the user's intent to pay for a movie, offering club plans and
 * credit packs. Cancels a pending transaction when the view is detached.
 */
public final class ConfirmRentalController extends MovieDetailController {
	private Customer account = Customer.getInstance();
	private boolean planSelected = false;
	/**
	 * Field initializers run after the superclass constructor, so this takes the inherited movie
	 * as that constructor left it. Case 51 switches it to movie.parent and case 50 switches it
	 * back.
	 */
	private Movie selectedMovie = movie;
	private Navigator plans;
	private ProfileList creditPacks = null;
	private String lastPurchaseType;
	private String lastPurchaseAmount;
	private String purchaseType;
	private String purchaseAmount;
	private String creditsLabel;
	private SubscriptionController purchaseFlow;
	/**
	 * Plan ranks used by cases 33 and 34 and by showPlans; rank 3 is written as a literal.
	 */
	private final int firstPlanSlot = 1;
	private final int secondPlanSlot = 2;
	
	public ConfirmRentalController(final Movie movie, final boolean close) {
		super("confirm_rental", "Confirm Movie Rental", movie, close);
	}


	
	/**
	 * Looks up the plan for a rank in the navigator's history. A rank without a plan is labelled
	 * as individual rentals, and cases 33 to 35 treat that rank as no club.
	 */
	private String planLabel(final Navigator source, final int rank)
	{
		final ClubPlan plan = source.history.findPlanById(rank);
		return (plan != null) ? plan.describe() : ("No Club. " + "Individual rentals only");
	}
	/**
	 * A null source leaves plans unchanged. Cases 33 to 35 dereference plans, so they need this to
	 * have run with plans first.
	 */
	private void showPlans(final Navigator source)
	{
		final CatalogListener catalog = (CatalogListener) view;
		if (source != null) {
			plans = source;
			final String planOne = planLabel(plans, firstPlanSlot);
			final String planTwo = planLabel(plans, secondPlanSlot);
			final String planThree = planLabel(plans, 3);
			if (catalog != null) {
				catalog.onCatalogEntry(planOne, planTwo, planThree);
			}
		}
	}
	
	private void refreshView(boolean redrawImage) {
		final Movie movie = this.movie;
		final CatalogListener catalog = (CatalogListener) view;
		final MessageProvider messages = PlatformRegistry.getPlatform().getSettings();

		// Slot order follows the format below: delayDays fills the days slot, the end date or
		// title fills %s, and rentTime fills the hours slot.
		Object[] rentalInfo = {movie.delayDays, null, movie.rentTime};
		final Checkout checkout = Checkout.getInstance();
		// A title from the current Checkout, when there is one, replaces the computed end date in
		// the %s slot.
		final String desiredText = checkout != null ? checkout.resolveTitle(movie) : null;
		if (desiredText != null) {
			rentalInfo[1] = desiredText;
		} else {
			// one day in milliseconds per rental day
			final long now = System.currentTimeMillis();
			// With delayDays 3 this adds 259,200,000 ms, three days ahead. The L suffix keeps the
			// product in long arithmetic.
			rentalInfo[1] = new Date(now + 86400000L * movie.delayDays);
		}
		String availError = messages.getFormattedString("You will have %d days to begin this movie, ending on %s. " + 
				"Once you begin the movie, you will have %d hours to finish it.", rentalInfo);
		// The web-viewing sentence is added only when billing is off.
		if (!app.isBillingEnabled()) {
			availError += " You can also watch this movie on your computer at www.vidspark.example!";
		}
		catalog.setCatalogSubtitle(availError);
		catalog.refreshCatalog();

		catalog.setCatalogImage(app.formatMessage(this, redrawImage));

		// The two-version labels need both the use_3d property and a parent movie; otherwise only
		// the standard club line is set.
		if(AppProperties.getInstance().getBoolean("use_3d",false) &&movie.parent!=null){
				//For apps with 3D
				if (useCredits && (account.canAfford(movie) || account.hasId())){
					String year = String.format("%d credits", movie.parent.price); // it's the parent's price
					String genre = String.format("%d credits", movie.price); // it's the 3d price
					catalog.setCatalogYear(year);
					catalog.setCatalogGenre(genre);
				} else {
					catalog.setCatalogYear(movie.parent.movieGenre);
					catalog.setCatalogGenre(movie.movieGenre);
				}
			catalog.setCatalogDirector(messages.getFormattedString("Rent %s for $%s as a club member ($%s for 3D) and save on other movies too!", new Object[] {movie.title, movie.rentPriceClub, movie.parent.rentPriceClub}));
		} else {
			catalog.setCatalogDirector(messages.getFormattedString("Rent %s for %d credits as a club member and save on other movies too!", new Object[] { movie.title, movie.price }));
		}

		// Example: with credits in use and a price of 4 this is "4 credits". Otherwise the movie's
		// movieGenre text is shown, and case 36 later uses it as the purchase amount.
		if(useCredits && (account.canAfford(movie) || account.hasId())){
			creditsLabel = String.format("%d credits", movie.price);
		}else{
			creditsLabel =  movie.movieGenre;
		}
		
		catalog.setCatalogRuntime(creditsLabel);
		// Cached plans are shown at once; otherwise they are requested and arrive as message 58,
		// which calls showPlans.
		final Navigator source = app.getDataCache().getPlans();
		if (source != null) {
			// A customer whose region contains "Canceled" gets index 0, like one with no id.
			if ((account != null) && account.hasId() && (!account.region.contains("Canceled"))) {
				catalog.onCatalogIndex(account.customerId);
			} else {
				catalog.onCatalogIndex(0);
			}
			showPlans(source);
		} else {
			displayMessage(null, "Loading ...");
			showInfo(UrlFactory.subscriptionSelectUrl(), new ProfileDataHandler(this, 58), false);
		}
		catalog.setCatalogVisible(false);
		// The club offer is shown only for club-eligible movies and customers without an id.
		// planSelected is reset so that version changes show the version's price label.
		if (movie.club > 0) {
			if (!account.hasId()) {
				planSelected = false;
				catalog.setCatalogVisible(true);
			}
		}
		if(!AppProperties.getInstance().getBoolean("use_3d",false)||movie.parent==null)
			catalog.setCatalogFocused(false);
		catalog.setCatalogCast("No thanks (no club for me)");

		// Runs on every refresh, including from resume, while the flow is created only on the
		// first call.
		Message2.addListener(this);
		if(purchaseFlow == null)
			purchaseFlow = new SubscriptionController(movie);
		// Each refresh starts with the standard version chosen; case 51 sets this back to true.
		SubscriptionController.purchaseInFlight = false;
		
		if (account.hasId() && useCredits) {
			// If the customer has enough credits for the movie and, when it has one, its parent,
			// the balance is shown. Otherwise the MDN is requested when no client type is stored,
			// or credit packs are fetched (reply 34).
			if (account.canAfford(movie) && ((movie.parent == null) || account.canAfford(movie.parent))) {
				catalog.setCatalogStudio(String.format("You have %d credits available!\n\nRent SD for %d credits.", account.credits, movie.price));
			} else {
				if ((PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null)) == null){
					purchaseFlow.onMdnRequested(this, false);
				} else {
					displayMessage(null, "Loading ...");
					showInfo(UrlFactory.creditsTo3dBuyUrl(movie.movieKey), new UserInfoDataHandler(this, 34), false);
				}
			}
			catalog.setCatalogEnabled(false);
			catalog.setCatalogLoaded(false);
		}

		catalog.setCatalogSelected(SubscriptionController.needsSmsAuth());
	}

	@Override
	public final void start() {
		super.start();
		refreshView(true);
	}

	/**
	 * Called with true only from the successful rent reply (message 51) and with false from
	 * handleError's success codes, so only the rent reply deducts credits. Example: 10 credits and
	 * a price of 4 leave 6.
	 */
	private void completePurchase(final boolean planChanged) {
		showInfo(UrlFactory.myMoviesUrl(), new MyMoviesDataHandler(this), false);			
		
		// credits are deducted locally after a credit purchase
		if (planChanged) {
			if(useCredits)
				Customer.getInstance().credits -= selectedMovie.price;
		}
		// A null view means the controller was detached, so no movie is shown.
		if (view != null) {
			app.showMovieDetails(movie);
		}
	}

	@Override
	protected final void handleError(final Resolution result, final Object requestTask, final int index) {
		final MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
		// A credit-pack error of 200 shows nothing; other credit-pack errors reach the base class.
		if ((requestTask instanceof UserInfoDataHandler) && (new Integer(result.width).intValue() == 200)) {

		} else if ((requestTask instanceof MyMoviesDataHandler) || (requestTask instanceof UserInfoDataHandler)
				|| (requestTask instanceof ProfileDataHandler)) {
			super.handleError(result, requestTask, index);
		} else {
			// For other requests, such as rent or credit purchase, codes 200 and 612 count as
			// success without a local credit deduction. Example: code 500 with label "Timeout"
			// ends the message with "Details:\nTimeout (code = 500)".
			final int status = new Integer(result.width).intValue();
			if ((status == 200) || (status == 612)) {
				completePurchase(false);
			} else {
				final String failMsg = messages.getFormattedString("There was an issue in completing the transaction. " +
						"Please try again later.\n\n" + "Details:\n%s (code = %d)",
					new Object[] {result.label, new Integer(status)});
				showError(ClubStrings.errorTitle, failMsg);
			}
		}
	}

	@Override
	public final void layout(final View2 view, final int panel, final int element) {
		final CatalogListener screen = (CatalogListener) view;

		if (2 == panel) {
			switch (element) {
			case 24: // approve
				// Pack start 1 matches the standard version, and 2 matches the version where
				// selectedMovie.isThreeD. The first matching pack wins.
				if (creditPacks != null && creditPacks.size() > 0) {
					int packIndex = 1;
					if (selectedMovie.isThreeD)
						packIndex = 2;
					for (int i = 0; i < creditPacks.size(); i++) {
						final ByteRange pack = creditPacks.getProfile(i);
						if (pack.start == packIndex) {
							// With that cobrand the pack is bought through purchaseFlow and kept
							// for a retry by message 85. Otherwise a buy-credits request is sent,
							// and its reply 70 runs startPurchase.
							final String cobrand = AppProperties.getInstance().getRequired("cobrand");
							if(cobrand != null && "ATT".equals(cobrand)){
								lastPurchaseType = "credits";
								lastPurchaseAmount = pack.label;
								purchaseFlow.startPurchase("credits", pack.label);
							}else{
								showInfo(UrlFactory.buyCreditsUrl(pack.label, Integer.toString(pack.end)), new BaseMoviesDataHandler(this, 70), false);
							}
							showOkDialog();
							return;
						}
					}
				}
				// Reached when no loaded pack matches the chosen version, so the rental itself is
				// started.
				startPurchase();
				return;
			case 32:
				app.showMovieDetails(movie);
				return;
			case 36: // no club
				// The amount is the current creditsLabel, which startPurchase replaces with a
				// price from the movie for a la carte.
				purchaseType = "alacarte";
				purchaseAmount = creditsLabel;
				planSelected = false;

				screen.setCatalogRuntime(creditsLabel);
				return;
			// Cases 33 to 35 pick plan ranks 1 to 3 as a monthly charge, with the plan price as
			// the amount. A rank with no plan is labelled as no club (planLabel) and is picked as
			// no club, case 36.
			case 33:
				// A rank with no plan is redirected to case 36 by calling layout again, so the
				// no-club fields are set instead.
				final ClubPlan plan1 = plans.history.findPlanById(firstPlanSlot);
				if (plan1 == null) {
					layout(view, panel, 36);
					return;
				}
				purchaseType = "mrc";
				purchaseAmount = plan1.price;
				planSelected = true;

				screen.setCatalogRuntime(plan1.price);
				return;
			case 34:
				final ClubPlan plan2 = plans.history.findPlanById(secondPlanSlot);
				if (plan2 == null) {
					layout(view, panel, 36);
					return;
				}
				purchaseType = "mrc";
				purchaseAmount = plan2.price;
				planSelected = true;

				screen.setCatalogRuntime(plan2.price);
				return;
			case 35:
				final ClubPlan plan3 = plans.history.findPlanById(3);
				if (plan3 == null) {
					layout(view, panel, 36);
					return;
				}
				purchaseType = "mrc";
				purchaseAmount = plan3.price;
				planSelected = true;

				screen.setCatalogRuntime(plan3.price);
				return;
			case 43:
				dismissLoading();
				return;
			case 50: // standard version chosen
				// Shared with the rent reply handler: false makes reply 51 clear movie.parent.
				SubscriptionController.purchaseInFlight = false;
				selectedMovie = movie;
				if (useCredits && (account.canAfford(movie) || account.hasId())) {
					creditsLabel = String.format("%d credits", movie.price);
				} else {
					creditsLabel = movie.movieGenre;
					purchaseType = "alacarte";
				}
				// A chosen plan's price stays displayed; the version label replaces it only when
				// no plan is chosen.
				if (!planSelected) {
					screen.setCatalogRuntime(creditsLabel);
				}
				purchaseAmount = creditsLabel;
				// The credit-pack control is enabled only when a loaded pack has start 1, the
				// standard version.
				if (creditPacks != null) {
					screen.setCatalogEnabled(false);
					for (int i = 0; i < creditPacks.size(); i++) {
						if (creditPacks.getProfile(i).start == 1) {
							screen.setCatalogEnabled(true);
						}
					}
				}
				return;
			case 51: // 3D version chosen
				SubscriptionController.purchaseInFlight = true;
				selectedMovie = movie.parent;
				if (useCredits && (account.canAfford(movie) || account.hasId())) {
					creditsLabel = String.format("%d credits", movie.parent.price);
				} else {
					creditsLabel = movie.parent.movieGenre;
					purchaseType = "alacarte";
				}
				if (!planSelected) {
					screen.setCatalogRuntime(creditsLabel);
				}
				purchaseAmount = creditsLabel;
				if (creditPacks != null) {
					screen.setCatalogEnabled(false);
					for (int i = 0; i < creditPacks.size(); i++) {
						if (creditPacks.getProfile(i).start == 2) {
							screen.setCatalogEnabled(true);
						}
					}
				}
				return;
			default:
			}
		}

		super.layout(screen, panel, element);
	}

	/**
	 * Three paths: carrier billing when MDN subscriptions are off, billing is on and credits are
	 * not used; the purchase flow when MDN subscriptions are on; otherwise a direct rent request
	 * answered by message 51.
	 */
	private void startPurchase()
	{
		final boolean mdnEnabled = purchaseFlow.isMdnSubscriptionEnabled();
		if (!mdnEnabled && app.isBillingEnabled() && !useCredits) {
			// Kept so that Try Again (message 85) after a refused carrier charge repeats it.
			lastPurchaseType = "alacarte";
			lastPurchaseAmount = selectedMovie.movieGenre;
			if (selectedMovie.isFree()) {
				// The result screen listens from its construction, so it hears the answer.
				app.showFreeCarrierResult(movie);
				app.getBilling().getDispatcher().execute("0.00", "free");
			} else {
				app.showCarrierBilling(movie, useCredits);
			}

			return;
		}
		else if (mdnEnabled)
		{
			String amount;
			String type;
			
			// Without a recorded choice, a customer who can pay with credits rents directly.
			// Everyone else is charged a la carte with movieGenre as the amount.
			if (purchaseType == null || purchaseAmount == null) {
				//SHOW CREDITS ONLY OPTION IF CREDIT AVAILABLE
				if (useCredits && (account.canAfford(selectedMovie) || account.hasId())){
					displayMessage(null, "Loading ...");
					showInfo(UrlFactory.rentMovieUrl(movie.movieKey, selectedMovie.isThreeD), new BaseMoviesDataHandler(this,
							51), false);
					return;
				}
			
				amount = selectedMovie.movieGenre;
				type = "alacarte";
			} else {
				amount = purchaseAmount;
				type = purchaseType;
				// For a la carte the amount comes from the movie, checked in order: free uses
				// movieGenre, then the club price if club > 0, then the a la carte price if alc >
				// 0. A movie that matches none of these stops without purchasing.
				if ("alacarte".equals(purchaseType)) {
					if (selectedMovie.isFree()) {
						amount = selectedMovie.movieGenre;
					} else if (selectedMovie.club > 0) {
							amount = selectedMovie.rentPriceClub;
					} else if (selectedMovie.alc > 0) {
						amount = selectedMovie.rentPriceAlc;
					} else {
						Logger.error("ConfirmRentalController", "Could not recognize the type of movie this is so could not proceed with purchase.");
						return;
					}
				}
			}

			// Clearing the Checkout means refreshView falls back to the computed end date
			// afterwards.
			SessionHolder.setCurrent(null);
			Checkout.setInstance(null);
			
			lastPurchaseType = type;
			lastPurchaseAmount = amount;
			// Example: a plan priced "9.99" calls startPurchase("mrc", "9.99"), while "0" or
			// "0.00" takes the free path instead.
			if (amount.equals("0") || amount.equals("0.00")) {
				purchaseFlow.startFreePurchase();
			} else {
				purchaseFlow.startPurchase(type, amount);		
			}

			return;
		}
		else
		{
			displayMessage(null, "Renting ...");
			
			// Credit rentals and paid rentals use different rent URLs; both reply with message 51.
			if (useCredits) {
				showInfo(UrlFactory.rentMovieUrl(movie.movieKey, selectedMovie.isThreeD), new BaseMoviesDataHandler(this,
						51), false);
			} else {
				showInfo(UrlFactory.rentMovieSecUrl(movie.movieKey, selectedMovie.isThreeD), new BaseMoviesDataHandler(this,
						51), false);
			}
		}
	}










	@Override
	public final void handleMessage(final Message2 message) {
		// Case labels placed after default are still matched by value; default only catches codes
		// that are not listed.
		switch (message.what) {
		case 93:
			final CatalogListener screen = (CatalogListener) view;

			screen.setCatalogImage(app.formatMessage(this, false));
			break;
		case 58: {
			showLoadingView();
			showPlans((Navigator) message.obj1);
		}
			break;
		case 51: {
			final Resolution result = (Resolution) message.obj1;
			if( !SubscriptionController.purchaseInFlight)
				this.movie.parent=null; // the 3D version was not chosen
			// detach drops purchaseFlow, and a reply can still arrive after it.
			if (purchaseFlow != null)
				purchaseFlow.cancelPurchase();

			showLoadingView();
			// Only status 200 completes the rental, and completePurchase(true) deducts the credits
			// locally.
			if ((result != null) && (result.width == 200)) {
				completePurchase(true);
			}
		}
			break;

		case 1:
		case 2:
		case 3:
		case 4:
			// Falls through on purpose, so the superclass also handles these messages after the
			// purchase, if any, is cancelled.
			if (purchaseFlow != null)
				purchaseFlow.cancelPurchase();
		default:
			super.handleMessage(message);
			break;

		case 70:
			startPurchase();
			break;
		case 34:
			showLoadingView();
			// Pack end is the credit count and label the price text. With price 3, end 10 and
			// label "4.99", the standard label becomes "3 credits\n(buy 10 credits for $4.99)".
			creditPacks = (ProfileList) message.obj1;	
			final CatalogListener cCatalog = (CatalogListener) view;
			// A reply that arrives after detach finds no view to fill.
			if (cCatalog == null)
				break;
			if(creditPacks != null && creditPacks.size()>0){
			if(AppProperties.getInstance().getBoolean("use_3d",false) &&movie.parent!=null){
				for (int i = 0; i < creditPacks.size(); i++) {
					ByteRange pack = creditPacks.getProfile(i);
					if(pack.start == 1){
						cCatalog.setCatalogGenre(String.format("%d credits", movie.price) + String.format("\n(buy %d credits for $%s)", pack.end, pack.label));
						cCatalog.setCatalogEnabled(true);
					}else if(pack.start == 2){
						cCatalog.setCatalogYear(String.format("%d credits", movie.parent.price) + String.format("\n(buy %d credits for $%s)", pack.end, pack.label));
					}
				}
				cCatalog.setCatalogStudio(String.format("You have %d credits available!", account.credits));
			} else {
				// Without the 3D layout only the first pack is offered.
				ByteRange pack = creditPacks.getProfile(0);

				cCatalog.setCatalogStudio(String.format("You have %d credits available!\n\nRent SD for %d credits.", account.credits, movie.price) + String.format("\n(buy %d credits for $%s)", pack.end, pack.label));
				cCatalog.setCatalogEnabled(true);
			}
			} else {
				cCatalog.setCatalogStudio(String.format("You have %d credits available!\n\nRent SD for %d credits.", account.credits, movie.price));
			}
			break;
		case 1000:
			showOkDialog();
			// Shows the dialog and fetches the credit packs again, so the 34 reply refreshes the
			// offers.
			showInfo(UrlFactory.creditsTo3dBuyUrl(movie.movieKey), new UserInfoDataHandler(this, 34), false);

			break;
		case 85:
			// Repeats the last charge recorded by startPurchase or by the cobranded pack purchase.
			purchaseFlow.startPurchase(lastPurchaseType, lastPurchaseAmount);
			break;
		case 54:
		case 68:
			dismissLoading();
			break;

		}
	}



	@Override
	public final void resume() {
		super.resume();

		// Refreshes only when the static passcode flag is set, and without redrawing the image.
		if (CompanionInfoTask.passcodeAccepted) {
			refreshView(false);
		}
	}

	@Override
	public final void detach() {
		// Unregistering first keeps replies away from this controller while it is torn down. The
		// flow is then cancelled and dropped, so a later reply 51 finds it null.
		Message2.removeListener(this);

		if (purchaseFlow != null) {
			Message2.removeListener(purchaseFlow);
			purchaseFlow.cancelPurchase();
			purchaseFlow = null;
		}

		super.detach();
		showLoadingView();
	}
}
