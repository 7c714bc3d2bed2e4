/*
 * Drives a purchase up to the billing dispatcher, gating it on the handset number (MDN) and an SMS
 * passcode when MDN subscription is enabled. startPurchase shows rotating progress text, then
 * either begins the purchase directly or asks the server for the billing type. A message 76 with
 * arg1 2 stores the passcode and calls beginPurchase, which completes the purchase or verifies
 * first. While waiting, a delayed message 74 re-posts itself every 4 seconds and advances the
 * progress text until the counter reaches 15, when a simulated message 73 ends it. Message 29 text
 * is scanned for the passcode, and message 73 cancels everything and shows an error alert.
 */
package com.lanbedex.subscription.passcode;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.model.Movie;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.DetermineBillingTypeHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.state.AppState;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.controller.BaseController;
import com.lanbedex.controller.BuyCreditsController;
import com.lanbedex.controller.ConfirmCarrierPlanChangeController;
import com.lanbedex.controller.ConfirmRentalController;
import com.lanbedex.controller.MyAccountController;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public final class SubscriptionController implements MessageHandler {
	/**
	 * Cached once when the class loads; the static helpers below read companion and billing
	 * settings through it.
	 */
	private static final MoviesAppBase app = MoviesAppBase.getInstance2();

	/**
	 * Replaced by the one-argument constructor for all instances; case 73 reads its movieKey when
	 * the current screen is ConfirmRentalController, so it needs to be set by then.
	 */
	public static Movie              session                = null;

	/**
	 * Built once from three required properties joined in this order; startCompanionBilling sends
	 * the billing-type request to it.
	 */
	private static final String      subscriptionUrl        = AppProperties
			                                                        .getInstance()
			                                                        .getRequired("base_url")
			                                                        + AppProperties
			                                                                .getInstance()
			                                                                .getRequired("cobrand_url")
			                                                        + AppProperties
			                                                                .getInstance()
			                                                                .getRequired("mdn_subscription_url");

	/**
	 * In the shown code only cancelPurchase writes this, setting it to false.
	 */
	public static boolean            purchaseInFlight       = false;

	/**
	 * Counts polling rounds for both the progress text and the timeout: advanceProgressMessage
	 * raises it up to 15, and startVerificationTimer gives up when it equals 15.
	 */
	private int                      retryCount;

	/**
	 * Billing-type request in flight, kept so cancelPurchase can cancel it.
	 */
	private DetermineBillingTypeHandler   pendingTask;
	/**
	 * Request being bought; completePurchase reads its price and productId, so beginPurchase has
	 * to set it first.
	 */
	private PurchaseRequest                      pendingRequest;
	/**
	 * The scheduled message 74, static and so shared by all instances; it is cancelled and cleared
	 * on timeout, on a matching passcode SMS and in cancelPurchase.
	 */
	private static Message2               pendingDialog;

	/**
	 * Server error codes mapped to text; case 73 appends the text after the code when the alert's
	 * code is a key here.
	 */
	private static final Map         errorMessages          = new HashMap();

	/**
	 * Six texts cycled by advanceProgressMessage and filled in by showMdnVerification.
	 */
	private String[]                 progressMessages       = new String[6];

	public static byte[] encryptedPayload = new byte[] { 109, 75, 97, -61, -40,
		77, 105, 66, 75, 97, 99, -24, 109, -47, 68, -8, -17, 82, -63, 104,
		-64, 21, -23, -32, -85, -39, 43, -26, -20, 82, -75, -29, -66, -70,
		-102, 49, -9, 122, -19, 110, -60, 104, 119, -110, -55, -13, 59, -40,
		-31, 88, 113, -54, 73, 101, -2, -74, 103, 122, 109, -13, 77, -15, -123,
		-24, -45, -40, 120, -59, 107, -54, -41, 111, -98, -28, 97, 110, 105,
		99, -63, -53, 79, 108, 111, -9, -121, 63, -2, 59, -61, 88, 113, 116,
		-22, 107, 124, 70, -64, -21, 105, 11, 82, 116, -29, 110, 55, 118, 93,
		-22, -117, 79, 109, -66, 93, 27, 50, 90, -55, 76, 116, 114, 127, -23,
		96, 123, -21, 115, 77, -40, -32, 82, 84, 17, -10, 76, -11, -57, -25,
		-34, -27, 124, 53, -19, 125, 79, 49, -42, -104, -47, -33, -73, -17,
		-17, 90, 69, 67, 127, 124, -7, -37, -64, 7, 107, -56, 124, 126, -43,
		-49, -65, -103, 93, 101, -75, -48, -34, 67, 37, -100, 78, -17, -7,
		-72, -40, -56, 69, -45, 89, 99, -26, -23, -47, -29, 66, -29, 79, 111,
		66, 107, -55, 122, 49, -29, 57, 67, -17, -20, -47, 45, -31, 78, 7, 65,
		52, -59, 122, 73, -8, 65, 55, -51, -48, -44, 73, -79, 106, -23, -32,
		76, -29, 122, -9, -4, -74, 89, -54, -31, -62, 69, 80, 73, -104, -18,
		102, 109, 109, 126, 90, -19, -111, -19, -39, 115, -42, 108, 89, -29,
		67, -33, 124, 55, -6, -59, -58, -39, -53, 101, -63, -27, -37, 9, -8,
		103, -28, -55, 75, -28, -56, -16, 69, -41, -49, -5, 71, 119, 109, -20,
		-27, 77, -53, -17, 52, 71, 115, -28, -5, 78, -69, -43, 77, -30, 59, 90,
		86, 111, -102, -30, 18, 100, -61, 105, -7, 69, -70, 79, 121, 65, -54,
		-1, -26, -47, 91, 88, -18, 81, -38, 83, -109, 102, 28, 76, -39, 99, -8,
		63, -23, 107, 114, -14, 13, -40, -18, -70, 83, 79, -15, 118, -80, 125,
		110, -51, 86, 55, 13, -89, -71, -37, 65, 64, -61, -57, 102, 114, 113,
		-45, 74, 114, 123, -67, -54, 99, 75, 103, 107, 28, 107, 100, -15, -28,
		118, -14, -52, -44, -62, -57, 88, -51, -12, -105, 101, 93, -59, 97,
		-56, 93, 93, 127, -28, -102, -7, 101, 91, -58, 25, -52, -16, -68, 67,
		19, -72, 103, -72, -24, 66, -24, 106, -61, 95, -57, 103, -17, 78, -8,
		-49, -5, 124, -29, 116, -62, 109, -27, -18, -19, -15, 80, -52, -104,
		120, -110, -48, -72, 95, -19, 68, 74, 20, -57, -38, 89, 101, -60, -43,
		-22, -58, -52, 85, -46, 118, -61, 81, 104, 66, -29, 109, 123, -32, 55,
		-40, -110, 90, -63, 74, 114, 79, 70, 77, 11, -107, 25, -39, 96, -7, 120,
		108, -47, 114, 108, 100, -100, -21, 100, 99, 51, 98, -17, -31, 69, -53,
		122, 121, 114, 77, 68, 78, -56, -55, -29, 112, 86, 107, 101, -71, -40,
		-44, -19, 51, -23, 79, -20, 99, -80, -107, -10, 116, -40, -20, -39, 99,
		-60, 77, 70, -59, -10, 60, -98, -113, 22, -2, -52, 75, -26, 71, 95, -10,
		-45, 77, 74, -4, 65, 105, 89, 70, 19, 92, 126, 122, 69, 127, 64, -28,
		-2, 57, -32, 98, 98, -18, 108, 115, 122, 126, 123, 87, 94, 104, 76, 90,
		123, -48, -38, 51, -28, 25, -100, 47, 117, -102, 111, -62, -15, -68,
		-8, -7, 19, 101, 69, -77, -106, -21, -89, -103, -64, 84, 86, -8, 17,
		-64, 124, 53, 29, -38, 18, 62, 83, 96, 48, 74, -52, 107, 90, 68, 81,
		-24, 125, -12, -20, 1, 122, -98, -57, 110, -49, -19, 75, 49, -9, -62,
		69, -31, 83, -39, 76, -43, 99, 112, -104, -51, -72, -100, 90, -35, 64,
		-35, 119, 104, 99, 100, -109, 72, 127, -106, -13, 97, -45, -29, -115,
		121, 85, 79, 19, 68, -20, -54, -7, -54, 112, -20, 57, 63, 98, -36, -25,
		25, -13, 102, 94, 64, -89, 125, -83, 65, -37, -46, -62, 48, 92, 101,
		112, -25, -46, 56, -47, 65, -50, -13, -41, 18, 76, 22, 105, 27, -105,
		-21, -23, 17, -111, -27, 65, -25, 66, 55, 89, 116, -62, -48, -7, 98,
		-23, -63, 111, -29, -10, 107, 49, -40, -30, 104, 48, -107, 35, 75, 121,
		122, 76, 97, -71, -41, -48, -65, 67, -2, 88, -13, 63, 107, 82, 72, 58,
		79, -58, -21, -45, 118, 99, 102, 74, 73, -38, 65, -16, -93, -75, -52, 47,
		-55, -3, 63, 28, 119, -18, 91, 115, 65, 91, -14, -38, -70, 75, 70, -108,
		-53, 89, 124, -103, 20, 83, -57, -110, -26, -29, 21, -52, 71, 109, 73,
		-9, 20, -29, 72, -5, 61, 106, 108, 90, 100, -36, -37, 29, -99 };

	/**
	 * Set only by storePasscode; beginPurchase and verifyPhoneNumber treat null as a passcode that
	 * was never downloaded.
	 */
	private String passcode = null;

	/**
	 * Through initErrorMessages this also registers the new instance as a message listener.
	 */
	public SubscriptionController(Movie purchased) {
		session = purchased;
		this.initErrorMessages();
	}

	public SubscriptionController() {
		this.initErrorMessages();
	}


	/**
	 * Same as resolveMdnOrClear with a server request allowed, so it may return an empty string
	 * while that request is pending.
	 */
	public static String resolveMdn(MessageHandler callback) {
		return resolveMdnOrClear(callback, true);
	}

	/**
	 * MDN may not be available when app first launches. This function attempts to grab it,
	 * and in the companion flow falls back to the stored companion MDN; if that is missing too
	 * and a request is allowed, asks the server for it and returns an empty string.
	 *
	 * @param callback Completion callback
	 * @return MDN if currently available.
	 */
	public static String resolveMdnOrClear(MessageHandler callback, boolean clearIfRequest) {
		// The platform's getLocale value is the handset number tested here and in isValidMdn.
		String mdn = PlatformRegistry.getPlatform().getLocale();

		// Companion flow and the handset's own phone number is not usable
		if (app.isCompanionEnabled() && !isValidMdn(mdn)) {
			// Primary phone number not available; but maybe we recorded it some other time
			mdn = PrefUtil.getStringPreference(AppConfigKeys.appName, "com.lanbedex.common.movies.MoviesApp.companion_billing_mdn", null);

			// Reached only when the handset number is invalid and no companion MDN is stored; a
			// caller passing false gets that stored value back, which may be null.
			if (isBlank(mdn) && clearIfRequest) {
				requestMdn(callback);
				mdn = "";
			}

		}

		// Outside companion mode the platform value comes back unchanged, even if isValidMdn would
		// reject it.
		return mdn;
	}

	/**
	 * Staging of a new purchase encapsulates checking the MDN and starting the process.
	 * If SMS based authentication is needed, the passcode is verified first; otherwise
	 * the purchase is started immediately.
	 *
	 * @param request the purchase to start
	 */
	private void beginPurchase(PurchaseRequest request) {
		// Kept on the instance because completePurchase may run later, from case 29, and reads it
		// there.
		this.pendingRequest = request;

		// Set before any branch, so it is written even when the missing-passcode alert is shown
		// instead of billing.
		PrefUtil.setBooleanPreference(
				"mSpot",
				"mSpotMoviesLaunchAfterIncompleteBilling",
				true);

		// Three outcomes: verify the number with the downloaded passcode, alert that the passcode
		// is missing, or go straight to completePurchase.
		if (isMdnSubscriptionEnabled()) {
			// The app has been configured to require passcode authorization
			if (this.needsSmsAuth()) {
				if (this.passcode != null) {
					// That passcode was sucessfully downloaded, we are good to go
					verifyPhoneNumber(true);

				} else {
					// We were unable to download a valid passcode
					Logger.error("DetermineDeviceTypeController", "error passcode from server should not be null if we are to initaite "
							+ "sms based authentictication.");
					// Its listener only dismisses loading; pendingRequest stays set and no billing
					// starts.
					RefreshDialogListener has = new RefreshDialogListener(this);
					SubscriptionController.app.showAlertWithButtons(null, 0,
							"Sorry we were unable to verify your subscription." +
							" Please try your purchase again.", null,
							ClubStrings.okLabel, null, null, has);
				}

			} else {
				// Either a primary-flow handset that has already been verified, or a companion-flow handset
				completePurchase();
			}

		} else {
			// The app is configured to not use the MDN for billing purposes, no auth needed
			completePurchase();
		}
	}

	/**
	 * Either times out once the counter is 15, or schedules the next message 74 in 4 seconds. With
	 * restartOnly false a new poll is only scheduled while one is already pending, so a chain
	 * cleared by cancelPurchase or by a matched SMS stays stopped.
	 */
	private void startVerificationTimer(PurchaseRequest request, boolean restartOnly) {
		if (this.retryCount == 15) {
			// Server failed to detect subscription
			this.retryCount = 0;
			// Cancel the outstanding poll so no message 74 arrives after the timeout.
			if (this.pendingDialog != null) {
				this.pendingDialog.cancel();
			}
			this.pendingDialog = null;

			//Simulate an error message.
			Message2 serverError = Message2.obtain();
			// Handled synchronously by case 73 below, which cancels the purchase and shows an
			// alert with this text.
			serverError.what = 73;
			serverError.arg1 = 80;

			serverError.obj1 = "We didn't receive the SMS message necessary to " +
					"complete your subscription.  Please try again later.";
			this.handleMessage(serverError);

		} else {
			if ((this.pendingDialog != null) || restartOnly) {
				// Set up the next attempt to download sub info from server
				if ((this.pendingDialog != null) && restartOnly) {
					// Drop the previously scheduled attempt
					this.pendingDialog.cancel();
				}
				// Target is this instance, so the message comes back to handleMessage case 74
				// carrying the same request in obj1.
				this.pendingDialog          = Message2.obtain();
				this.pendingDialog.target   = this;
				this.pendingDialog.what     = 74;
				this.pendingDialog.obj1     = request;
				this.pendingDialog.sendDelayed(4000L);
			}
		}
	}

	/**
	 * In companion billing mode, records the client type and broadcasts message 85. Otherwise, if
	 * AppState is not enabled, enables it and asks the server for the billing type; while AppState
	 * is already enabled neither branch runs.
	 */
	private void startCompanionBilling(
			MessageHandler callback,
			PurchaseRequest request,
			boolean immediatelyContinue) {

		// Companion flow, and we now should have everything we need to finish
		if (isCompanionBillingMode()) {

			PrefUtil.setStringPreference(
					BaseApp.getInstance().getAppName(),
					"com.lanbedex.common.movies.MoviesApp.clienttype",
					"deviceid");

			Message2.broadcast(85);

		// Ask the server for the billing type
		} else if (!AppState.getInstance().isEnabled()) {
			// Set before sending, so a repeated call while the request runs takes neither branch.
			AppState.getInstance().setEnabled(true);

			// Stored so cancelPurchase can cancel it.
			this.pendingTask = new DetermineBillingTypeHandler(callback, request, immediatelyContinue);
			DataManager.accessData(
					SubscriptionController.subscriptionUrl,
					this.pendingTask,
					false);
		}
	}

	/**
	 * With immediatelyContinue true it only resolves the MDN, which may start a server MDN
	 * request. With false it checks the number and the passcode and reports problems as message
	 * 73.
	 */
	private void verifyPhoneNumber(boolean immediatelyContinue) {
		String mdn = resolveMdnOrClear(this, immediatelyContinue);

		// Skip all this if immediately used for billing, not checking
		if (!immediatelyContinue) {

			if (!isValidPhoneNumber(mdn)) {
				// Message 73 lands in case 73: the purchase is cancelled and an error alert is
				// shown.
				Message2.broadcastMessage(73, 0, 0, "Could not read your phone number.  A valid ExampleTel phone number" +
				" is needed to make purchases.  Alternatively, you can pair your device with an existing ExampleTel account.", null);

			} else if (this.passcode != null) {
				// Uses the same AppState guard as startCompanionBilling, so nothing new starts
				// while it is enabled.
				if (!AppState.getInstance().isEnabled()) {
					Message2.broadcastMessage(5, 0, 0, ClubStrings.appName, "Please wait while we verify your passcode.");
					startCompanionBilling(this, null, false);
					AppState.getInstance().setEnabled(true);
				}

			// We should have been able to get a passcode from server, but that didn't work
			} else {
				Message2.broadcastMessage(73, 0, 0,
						"We didn't receive authentication token from server. Please try again later.", null);
			}
		}
	}

	/**
	 * Returns <code>true</code> if the user is under 17.
	 */
	public static boolean isUnderAge() {
		boolean underAge = false;
		// Expected text starts with year-month-day separated by dashes, followed by a space, with
		// the day taken from before the space, as in YYYY-MM-DD hh:mm.
		String ts  = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", null);
		String[] dateParts = ts.split("-");
        String[] dayParts = dateParts[2].split(" ");

        GregorianCalendar birthday;
        GregorianCalendar today;
        today      = new GregorianCalendar();
        int yearToday = today.get(Calendar.YEAR);
        int monthToday = today.get(Calendar.MONTH);
        int dayToday = today.get(Calendar.DATE);

    	//Calculate birthday
    	int userBirthYear = Integer.parseInt(dateParts[0]);
    	int userBirthMonth = Integer.parseInt(dateParts[1]);
    	int userBirthDay = Integer.parseInt(dayParts[0]);
    	// The stored month is 1-based, so it is shifted to the 0-based month GregorianCalendar
    	// expects.
    	birthday = new GregorianCalendar(userBirthYear, userBirthMonth - 1,
    			userBirthDay);
    	int yearBirthday = birthday.get(Calendar.YEAR);
    	int monthBirthday = birthday.get(Calendar.MONTH);
    	int dayBirthday = birthday.get(Calendar.DATE);

    	// One year less when this year's birthday has not come yet, meaning an earlier month or
    	// the same month with an earlier day. For example, birth month 5 day 20 against today
    	// month 5 day 19 subtracts one.
    	int years = yearToday - yearBirthday;
    	if (monthToday < monthBirthday) {
    		years--;
    	} else {
    		if (monthToday == monthBirthday && dayToday < dayBirthday) {
    			years--;
    		}
    	}
    	// An age of exactly 17 is not under age.
    	if( years < 17){
    		underAge = true;
    	}
		return underAge;
	}

	/**
	 * Tests a String to determine if it matches the format of the passcode.
	 */
	public static boolean isPasscode(String text) {
		// Any four characters pass, digits or not, and leading or trailing spaces count toward the
		// length.
		return !isBlank(text) && (text.length() == 4);
	}

	/**
	 * Resets the counter, fills the six progress texts, shows the first one and starts a fresh
	 * poll chain that replaces any pending message 74.
	 */
	private void showMdnVerification(PurchaseRequest request) {
		if (isMdnSubscriptionEnabled()) {
			this.retryCount            = 0;

			class Message {
				public static final String VERIFICATION_FIRST_MESSAGE            = "Please wait while we complete your purchase.";
				public static final String VERIFICATION_MESSAGE_TEMPLATE         = "Still processing... ";
				public static final String VERIFICATION_MESSAGE_HIGH_QUALITY     = "But get ready! Watching movies on your phone has never been better...";
				public static final String VERIFICATION_MESSAGE_NEW_FIRST        = "Rent new top-rated Hollywood releases that are available the same day DVDs go on sale! (before Netflix)";
				public static final String VERIFICATION_MESSAGE_DISCOUNTS        = "Get tremendous discounts on new releases with a club membership and watch lots of classics too!";
				public static final String VERIFICATION_MESSAGE_PAUSE            = "Pause at any time.  Resume later.  Watch as many times as you want within your rental period!";
				public static final String VERIFICATION_MESSAGE_VARIETY          = "Check back often to find new movies that are added to our catalog daily!";
			}

			// Index 0 is shown once; later rounds walk indexes 1 to 5 and wrap by modulo.
			this.progressMessages[0] = Message.VERIFICATION_FIRST_MESSAGE;
			this.progressMessages[1] = Message.VERIFICATION_MESSAGE_TEMPLATE + Message.VERIFICATION_MESSAGE_HIGH_QUALITY;
			this.progressMessages[2] = Message.VERIFICATION_MESSAGE_TEMPLATE + Message.VERIFICATION_MESSAGE_NEW_FIRST;
			this.progressMessages[3] = Message.VERIFICATION_MESSAGE_TEMPLATE + Message.VERIFICATION_MESSAGE_DISCOUNTS;
			this.progressMessages[4] = Message.VERIFICATION_MESSAGE_TEMPLATE + Message.VERIFICATION_MESSAGE_PAUSE;
			this.progressMessages[5] = Message.VERIFICATION_MESSAGE_TEMPLATE + Message.VERIFICATION_MESSAGE_VARIETY;

			// Shows index 0 and moves the counter to 1 before the timer starts.
			this.advanceProgressMessage();
			this.startVerificationTimer(request, true);

		} else {
			Logger.error("DetermineDeviceTypeController", "displayMDNVerificationPopup: This flow should not be considered for non-mdn handsets");
		}
	}

	/**
	 * Shows a loading message and fetches the MDN; the result reaches callback through
	 * CompanionInfoTask and is not returned here.
	 */
	public static void requestMdn(MessageHandler callback) {
		Message2.broadcastMessage(5, 0, 0, ClubStrings.appName, "Loading ...");
		DataManager.accessData(
				UrlFactory.billingTypeUrl("mdn"),
				new CompanionInfoTask("mdn", callback),
				false);
	}

	public static boolean isBlank(String candidate) {
		// Null, empty and whitespace-only strings all count as blank.
		return (candidate == null) || candidate.trim().equals("") || (candidate.trim().length() == 0);
	}

	/**
	 * Null makes isValidMdn test the platform's own number.
	 */
	public static boolean hasValidMdn() {
		return isValidMdn(null);
	}

	/**
	 * Tests a handset phone number to determine whether it is appropriate to use
	 * for billing. Certain phone numbers are temporary or invalid.
	 *
	 * Must be 10 digits; longer numbers are cut to their last 10 digits.
	 */
	public static boolean isValidPhoneNumber(String candidate) {
		// Check for unacceptable characters.
		boolean isValid = !isBlank(candidate);
		// Any non-digit, including a space, rejects the input, so the trim below never changes a
		// string that gets past this loop.
		if (isValid) {
			for (int index = 0; index < candidate.length(); index++) {
				if (!Character.isDigit(candidate.charAt(index))) {
					isValid = false;
					break;
				}
			}
		}

		if (isValid) {
			// Disallow known-bad or unavailable values
			String phone = candidate.trim();
			if (phone.length() > 10) {
				// Keeps the last 10 digits; for example, a 12-digit string drops its first two.
				phone = phone.substring(phone.length() - 10, phone.length());
			}

			// Fewer than 10 digits fails here, as do the all-zero and all-nine numbers.
			if (phone.equals("0000000000") || phone.equals("9999999999") ||
					phone.equals("") || phone.length() != 10) {
				isValid = false;
			}
			else {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * Companion and primary modes use different keys, and getStoredPasscode reads the matching
	 * one, so the mode has to be the same when reading as when writing.
	 */
	public static void savePasscode(String passcode) {
		if (isCompanionBillingMode()) {
			PrefUtil.setStringPreference(
				BaseApp.getInstance().getAppName(),
				"passcode_companion_pref_key",
				passcode);

		} else {
			PrefUtil.setStringPreference(
			BaseApp.getInstance().getAppName(),
			"passcode_primary_pref_key",
			passcode);
		}
	}

	/**
	 * True unless companion support is on, the handset number is invalid and no companion MDN is
	 * stored.
	 */
	public static boolean requiresMdnBilling() {
		boolean result = true;

		if (app.isCompanionEnabled()) {
			if (!isValidMdn(null)) {
				result = !isBlank(PrefUtil.getStringPreference(
						AppConfigKeys.appName,
						"com.lanbedex.common.movies.MoviesApp.companion_billing_mdn",
						null));
			}
		}

		return result;
	}

	/**
	 * Companion billing mode never needs SMS auth; the primary flow needs it until case 29 saves
	 * the SMS passcode under the primary SMS key.
	 */
	public static boolean needsSmsAuth() {
		boolean result = true;

		if (isCompanionBillingMode()) {
			result = false;

		} else {
			result = PrefUtil.getStringPreference(
					BaseApp.getInstance().getAppName(),
					"passcode_primary_sms_pref_key",
					null) == null;
		}

		return result;
	}

	/**
	 * Null means test the platform value instead.
	 */
	private static boolean isValidMdn(String mdn) {
		// Default to checking device-default MDN if no value given
		return isValidPhoneNumber((mdn == null)
				? PlatformRegistry.getPlatform().getLocale()
				: mdn);
	}

	/**
	 * A null passcode is stored only while SMS auth is still needed, as in cancelPurchase;
	 * otherwise null leaves the saved passcode and the field unchanged.
	 */
	private void storePasscode(String passcode) {
		if ((passcode != null) || this.needsSmsAuth()) {
			this.savePasscode(passcode);
			this.passcode = passcode;
		}
	}

	/**
	 * True only when a saved passcode exists and the text contains the passcode prefix immediately
	 * followed by it.
	 */
	private boolean containsPasscode(String message) {
		String passcode = getStoredPasscode();

		if (isBlank(passcode)) {
			return false;
		}

		return message.contains(ClubStrings.passCodePrefix + passcode);
	}

	public static String getStoredPasscode() {
		String result = null;

		// Companion billing and primary billing store passcode in diff places
		if (isCompanionBillingMode()) {
			result = PrefUtil.getStringPreference(
				BaseApp.getInstance().getAppName(),
				"passcode_companion_pref_key",
				null);

		} else {
			result = PrefUtil.getStringPreference(
				BaseApp.getInstance().getAppName(),
				"passcode_primary_pref_key",
				null);
		}

		return result;
	}

	/**
	 * Runs from each constructor, so every new instance registers as a listener; the puts
	 * overwrite the same entries in the static map.
	 */
	private void initErrorMessages() {
		Message2.addListener(this);
		errorMessages.put("40010", "User not found.");
		errorMessages.put("40020", "Account is closed");
		errorMessages.put("40030", "Account is locked");
		errorMessages.put("40040", "Over spending limit");
		errorMessages.put("40041", "Over bandwidth limit");
		errorMessages.put("42010", "Ineligible product");
		errorMessages.put("42020", "Duplicate Subscription");
		errorMessages.put("42035", "Invalid campaign attributes:{0}");
		errorMessages.put("62010", "Invalid product ID");
		errorMessages.put("63010", "Authentication failure");
		errorMessages.put("63020", "Invalid Record Count");
		errorMessages.put("63030", "Parsing error");
		errorMessages.put("63050", "Invalid request");
		errorMessages.put("63060", "Bulk request removed");
		errorMessages.put("63070", "Bulk request failed");
		errorMessages.put("63080", "Too many records.");
		errorMessages.put("63090", "No attachment.");
		errorMessages.put("63100", "Service not available.");
		errorMessages.put("63490", "Not Supported.");
		errorMessages.put("63499", "System Error.");
	}

	/**
	 * Needs companion support on, a blank platform number and a stored companion MDN; a non-blank
	 * but invalid platform number still makes this false, unlike the test in resolveMdnOrClear.
	 */
	private static boolean isCompanionBillingMode() {
		return app.isCompanionEnabled() &&
		isBlank(PlatformRegistry.getPlatform().getLocale()) &&
		(!isBlank(PrefUtil.getStringPreference(
				AppConfigKeys.appName,
				"com.lanbedex.common.movies.MoviesApp.companion_billing_mdn",
				null)));
	}

	/**
	 * Restarts the progress text and poll chain, then passes price and product id to the billing
	 * dispatcher; it needs pendingRequest set by beginPurchase.
	 */
	private void completePurchase() {
		this.showMdnVerification(null);
		SubscriptionController.app.getBilling().getDispatcher().execute(
				this.pendingRequest.price,
				this.pendingRequest.productId);
	}

	/**
	 * Shows progressMessages[retryCount % 6], then raises the counter up to 15 and resets it to 0
	 * after that; for example, a count of 7 shows index 1 and becomes 8.
	 */
	private void advanceProgressMessage() {
		BaseApp.getInstance().getCurrentScreen().displayMessage(
			ClubStrings.appName,
			this.progressMessages[this.retryCount % this.progressMessages.length]);

		if (this.retryCount < 15) {
			this.retryCount += 1;

		} else {
			this.retryCount = 0;
		}
	}

	/**
	 * Handle any and all events that may require the user to see a subscription UI.
	 */
	@Override
	public final void handleMessage(Message2 msg) {
		switch (msg.what) {
		// Skipped on the account screen; elsewhere it checks the number and passcode without going
		// on to billing.
		case 93:
			if (!(BaseApp.getInstance().getCurrentScreen() instanceof MyAccountController)) {
				verifyPhoneNumber(false);
			}
			break;

		case 29:
			BaseController active = (BaseController)BaseApp.getInstance().getCurrentScreen();
			// always dismmiss loading dialog if it has already been displayed
			Message2.broadcast(6);
			// obj1 holds the incoming message text.
			String text = msg.obj1.toString();
			// Only the purchase screens wait for the passcode message
			if ((active instanceof ConfirmRentalController) ||
			(active instanceof ConfirmCarrierPlanChangeController) ||
			(active instanceof BuyCreditsController)) {
				if (text.contains(ClubStrings.movieAppPrefix)) {
					if(this.containsPasscode(text)) {
				        MoviesReporter.reportBillingSms("Received on time.");
						// Takes up to five characters after the first colon, clipped at the end of
						// the text: for text ending in :1234 it yields 1234, and with more text
						// after it the next character is kept too.
						int passCodeIndex = text.indexOf(":");
						int passCodeEnd = Math.min(passCodeIndex+1+4+1, text.length());
						text = text.substring(
								passCodeIndex+1, passCodeEnd);
						// Saving under the primary SMS key is what makes needsSmsAuth return false
						// for the primary flow, which the check just below relies on.
						if(!this.isCompanionBillingMode()){
							PrefUtil.setStringPreference(
									BaseApp.getInstance().getAppName(),
									"passcode_primary_sms_pref_key",
									text);
						}
						if (this.isMdnSubscriptionEnabled()) {
							if (!this.needsSmsAuth()) {
								Message2.broadcast(6);

								// Stops the poll chain so neither a later message 74 nor the
								// timeout follows the completed purchase.
								if ((this.pendingDialog != null) &&
								(this.pendingDialog.what == 74)) {
									this.pendingDialog.cancel();
									this.pendingDialog = null;
								}
								this.completePurchase();
							}

						} else {
							Logger.error("DetermineDeviceTypeController", "handleSmsBilling: Not an MDN handset, could be in the wrong flow.");
						}
		    	   } else{
		    			//it is not a real passcode message.
		    		   MoviesReporter.reportBillingSms(MoviesReporter.mismatch);
	    		       AppState.getInstance().setEnabled(true);
		           }
				}
			} else if (text.contains(ClubStrings.movieAppPrefix) && this.containsPasscode(text)) {
				MoviesReporter.reportBillingSms("Received late.");
			}
			break;

		case 73:
			// Disable the billing task just in case
			this.cancelPurchase();
			MoviesReporter.reportBillingSms("Not received, passcode launched.");
			// Remember the movie being rented so its flow can be resumed
			if((BaseApp.getInstance().getCurrentScreen() instanceof ConfirmRentalController))
				PrefUtil.setStringPreference("mSpot", "mSpotMoviesPasscodeMoviesId", SubscriptionController.session.movieKey);

			text = msg.obj1.toString();
			// False, so the error path never starts another server MDN request.
			String mdn = resolveMdnOrClear(this, false);
			String simNumber = PlatformRegistry.getPlatform().getLocale();

			String errorMessage;
			// With a blank MDN the text depends on whether the platform number is blank. Otherwise
			// the code is formatted with the MDN and any known text; for example, code 40030
			// becomes 40030 Account is locked.
			if (isBlank(mdn)) {
				if (isBlank(simNumber)) {
					errorMessage = "Could not detect your sim card.  A valid" +
					" ExampleTel sim card is needed to make purchases.  Alternatively," +
					" you can pair your device with an existing ExampleTel account.";

				} else {
					errorMessage = "Could not read your phone number.  A valid" +
					" ExampleTel phone number is needed to make purchases.  Alternatively," +
					" you can pair your device with an existing ExampleTel account.";

				}
			} else {
				String optionalMessage = text;
				if(errorMessages.containsKey(text)){
					optionalMessage = text + " " +
					(String)errorMessages.get(text);
				}
				errorMessage = PlatformRegistry.getPlatform().getSettings().getFormattedString(
					ClubStrings.paymentErrorFormat,
					new Object[] { mdn, optionalMessage });
			}

			// Three alert variants: property off gives Try Again and OK, companion active gives
			// the same two buttons, and property on but companion inactive adds a Phone # button.
			if (AppProperties.getInstance().getBoolean("enable_companion", false)) {
				if (MoviesAppBase.getInstance2().isCompanionEnabled()) {
					SubscriptionController.app.showAlertWithButtons(
						null, -1, errorMessage, "Try Again", ClubStrings.okLabel, null,
						null, new CompanionDialogListener(this));

				} else {
					SubscriptionController.app.showAlertWithButtons(
						null, -1, errorMessage, "Try Again", ClubStrings.okLabel, "Phone #",
						null, new PrimaryDialogListener(this));
				}

			} else {
				// Only try again or ok
				SubscriptionController.app.showAlertWithButtons(
					null, 0, errorMessage, "Try Again", ClubStrings.okLabel, null,
					null, new FallbackDialogListener(this));
			}
			break;

		case 74:
			// Each round replaces the shown progress text and schedules the next poll with the
			// same request.
			if (this.isMdnSubscriptionEnabled()) {
				// Show the next progress message (it replaces the shown one) and poll again
				this.advanceProgressMessage();
				this.startVerificationTimer(
					(PurchaseRequest)msg.obj1,
					false);

			} else {
				Logger.debug("DetermineDeviceTypeController",
				"Error, attempting a delayed server call for subno subscription");
			}
			break;

		case 76:
			// Only arg1 2 is handled: obj1 is the passcode or null, and obj2 is an optional
			// request to continue with.
			if (2 == msg.arg1) {
				if (msg.obj1 == null) {
					this.storePasscode(null);
					
				} else {
					this.storePasscode(msg.obj1.toString());
				}
				
				if (msg.obj2 != null) {
					PurchaseRequest request = (PurchaseRequest)msg.obj2;
					this.beginPurchase(request);
				}

			} else {
				Logger.error("DetermineDeviceTypeController", "The type of passcode was not recognized " + msg.obj1.toString());
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Both the enable_mdn_subscription property and the app's billing flag must be true.
	 */
	public final boolean isMdnSubscriptionEnabled() {
		boolean result = false;

		if (AppProperties.getInstance().getBoolean("enable_mdn_subscription", false)) {
			result = MoviesAppBase.getInstance2().isBillingEnabled();
		}

		return result;
	}

	public final void startPurchase(String productId, String price) {
		PurchaseRequest request = new PurchaseRequest(this, productId, price);
		// Progress text and polling start before the branch, so they run even while the billing
		// type is still being fetched.
		this.showMdnVerification(request);

		// A known client type with a verified passcode can purchase right away
		if (PrefUtil.getStringPreference(
				BaseApp.getInstance().getAppName(),
				"com.lanbedex.common.movies.MoviesApp.clienttype",
				null) != null && !needsSmsAuth()) {
			this.beginPurchase(request);

		} else {
			this.startCompanionBilling(
					(BaseController) BaseApp.getInstance().getCurrentScreen(),
					request,
					true);
		}
	}

	/**
	 * Attempt to prevent further processing (mostly receiving SMS
	 * and showing related UI).
	 */
	public final void cancelPurchase() {
		// Cancels the billing-type request, clears AppState so a new request can start, stops the
		// poll chain, broadcasts message 6 and clears the passcode; pendingRequest is left as it
		// was.
		if (this.pendingTask != null) {
			this.pendingTask.cancel();
			this.pendingTask = null;
		}

		AppState.getInstance().setEnabled(false);

		if ((this.pendingDialog != null) &&
		(this.pendingDialog.what == 74)) {
			this.pendingDialog.cancel();
			this.pendingDialog = null;
		}

		Message2.broadcast(6);

		// Clears the saved passcode only while SMS auth is still needed; see storePasscode.
		this.storePasscode(null);
		SubscriptionController.purchaseInFlight = false;
	}

	public final void onMdnRequested(MessageHandler callback, boolean forPurchase) {
		// Starts companion billing with no request and without continuing to a purchase.
		this.startCompanionBilling(callback, null, false);
	}

	/**
	 * Bills the fixed product free at 0.00 without any passcode or MDN check.
	 */
	public final void startFreePurchase() {

		PrefUtil.setBooleanPreference(
				"mSpot",
				"mSpotMoviesLaunchAfterIncompleteBilling",
				true);

		MoviesReporter.reportAocPage(MoviesReporter.free);

		// The request only seeds the poll chain; pendingRequest is not set here.
		showMdnVerification(new PurchaseRequest(this, "free", "0.00"));
		SubscriptionController.app.getBilling().getDispatcher().execute("0.00", "free");
	}

}
