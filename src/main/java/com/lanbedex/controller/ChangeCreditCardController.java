/*
 * Drives the payment-method form: the mode bits decide which sections start shows, the submit
 * action validates and posts the card details, and handleMessage reacts to the loaded plans and to
 * the post's result. The view, cast from super.view throughout, must be a CreditCardFormView,
 * which isViewAllowed enforces. Plan data comes from the data cache or from a request tagged 58,
 * and bindClubPlan binds it and keeps it in clubInfo. After a finished post (message 59) the
 * customer profile is refreshed, then either the rental confirmation or a success alert follows.
 * Broadcast messages reach this controller from start until detach.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Navigator;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.ProfileDataHandler;
import com.lanbedex.api.requests.SubscriptionDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.listener.CreditCardFormView;
import com.lanbedex.util.MessageProvider;

public class ChangeCreditCardController extends BaseController {
	// bit flags: 1 = club plans, 2 = user info, 4 = rental info
	protected int mode = 0;
	/**
	 * Set only by createForRental; when non-null, bit 4 shows its details and a finished post
	 * leads to the rental confirmation instead of the success alert.
	 */
	protected Movie rentalMovie = null;
	/**
	 * Endpoint the submit action posts to; both constructors here use the account change_card URL.
	 */
	protected final String requestUrl;
	
	/**
	 * Last plan data bound; bindClubPlan reads its plan history for the small print, so it must be
	 * set before that lookup.
	 */
	protected Navigator clubInfo;
	
	public ChangeCreditCardController() {
		this("change_credit_card", UrlFactory.accountUrl("change_card"), 2);
	}
	
	protected ChangeCreditCardController(String tag, String requestUrl, int mode) {
		super(tag, "Change Payment Method");
		this.requestUrl = requestUrl;
		this.mode = mode;
	}
	
		
	public static ChangeCreditCardController createForRental(Movie rentalMovie) {
		// 6 = 2 | 4: the card form plus the movie's rental info but no plan section, so the later
		// confirmation gets isSub false.
		int mode = 6;
		ChangeCreditCardController ctrl = new ChangeCreditCardController("rental_credit_card",UrlFactory.accountUrl("change_card"), mode);
		ctrl.rentalMovie = rentalMovie;
		ctrl.title = "Rent Movie";
		return ctrl;
	}
	
	/**
	 * Builds the POST body as ampersand-joined name=value pairs in a fixed order, from plan=...
	 * through termcondition=1; nothing is validated here, so callers check the form first.
	 */
	protected static String buildPaymentQuery(CreditCardFormView ccform) {
		MessageProvider msg = PlatformRegistry.getPlatform().getSettings();
		StringBuffer sb = new StringBuffer(555);
		sb.append("plan=").append(ccform.getSelectedPlan());
		sb.append("&first_name=").append(msg.getOptionalString(ccform.getFirstName()));
		sb.append("&last_name=").append(msg.getOptionalString(ccform.getLastName()));
		sb.append("&credit_card_type=").append(ccform.getCardType());
		sb.append("&credit_card=").append(ccform.getCardNumber());
		sb.append("&credit_card_expires_month=").append(ccform.getExpireMonth());
		sb.append("&credit_card_expires_year=").append(ccform.getExpireYear());		
		sb.append("&cvv=").append(ccform.getSecurityCode());
		sb.append("&country=").append(msg.getOptionalString(ccform.getCountry()));
		sb.append("&zip=").append(ccform.getZipCode());
		// The terms flag is always sent as accepted. The names and country are form-encoded; the
		// other field values are appended exactly as the form returns them.
		sb.append("&termcondition=1");
		
		return sb.toString();
	}
	
	/**
	 * Returns the plan's own description, or a fixed no-club text when planId is not in the
	 * history.
	 */
	private String describeClub(Navigator info,int planId) {
		String clubName = null;
		ClubPlan clubPlan = info.history.findPlanById(planId);
		if(clubPlan == null){
			clubName = "No Club. Individual rentals only";
		}
		else{
			clubName = clubPlan.describe();
		}
		
		return clubName;
	}
	
	/**
	 * The catalog index is the customer's id for a customer with an id whose region lacks
	 * Canceled, else 0; plans 1 to 3 become the three entry texts; plan 0's period becomes the
	 * small print only when that plan exists and the customer id is non-zero, otherwise the
	 * generic plan-change message is used.
	 */
	private void bindClubPlan(Navigator clubInfo) {
		Customer user = Customer.getInstance();
		CreditCardFormView ccform = (CreditCardFormView) super.view;
	
		if (user != null && user.hasId() && !user.region.contains("Canceled")) {
			ccform.onCatalogIndex(user.customerId);
		}
		else {
			ccform.onCatalogIndex(0);
		}
		// A null argument keeps the previously stored clubInfo, which the small-print lookup below
		// then reads.
		if (clubInfo!=null) {
			this.clubInfo = clubInfo;			
			String descA = describeClub(clubInfo,1);
			String descB = describeClub(clubInfo,2);
			String descC = describeClub(clubInfo,3);
			if (ccform != null) ccform.onCatalogEntry(descA,descB,descC);			
		}
	
		ClubPlan originalPlan = this.clubInfo.history.findPlanById(0);
		int customerId = Customer.getInstance().customerId ;
		if(originalPlan != null && customerId!=0){
			String origDes = originalPlan.period;
			ccform.setSmallPrint(origDes);
		}
		else{
			String origDes = ClubStrings.planChangeMessage;
			ccform.setSmallPrint(origDes);
		}
	
	}
	
	/**
	 * Null and empty count as blank; a string of spaces does not.
	 */
	protected static final boolean isBlank(String str){
		return (str == null) || (str.length() == 0);
	}
	
	/**
	 * Adds one tab-indented, newline-ended line per blank field, e.g. blank first name and zip
	 * give "\tfirst name\n\tbilling zip code\n"; an empty result means all five are filled. Card
	 * type, expiry and country are not checked.
	 */
	protected static String missingFields(CreditCardFormView ccform) {
		String message = "";
		if(isBlank(ccform.getFirstName())){
			message += "\tfirst name\n";
		}
		if(isBlank(ccform.getLastName())){
			message += "\tlast name\n";
		}
		if (isBlank(ccform.getCardNumber())) {
			message += "\tcredit card number\n";  
		}
		if (isBlank(ccform.getSecurityCode())) {
			message += "\tsecurity code (cvv)\n";
		}
		if (isBlank(ccform.getZipCode())) {
			message += "\tbilling zip code\n";
		}
		return message;
	}
	
	@Override
	public void start() {
		super.start();
		CreditCardFormView ccform = (CreditCardFormView) super.view;
		Customer user = Customer.getInstance();
		int mode = this.mode;
		
		// Bit checks, e.g. mode 6: 6&2 shows the form, 6&1 is 0 so no plan section, 6&4 shows the
		// rental movie.
		if ((mode & 2) == 2) {
			ccform.showForm();
			ccform.setFirstAndLastName(user.lastName,user.firstName);
		}
		
		if ((mode & 1) == 1) {
			ccform.showPlanSection();			
			// Cached plans are bound at once; otherwise a profile request tagged 58 loads them and
			// handleMessage binds them.
			Navigator cached = app.getDataCache().getPlans();
			if (cached != null) {
				bindClubPlan(cached);
			}
			else {
				displayMessage(null,"Loading ...");
				showInfo(UrlFactory.subscriptionSelectUrl(), new ProfileDataHandler(this, 58), false);
			}
		}
		
		if ((mode & 4) == 4 && this.rentalMovie !=null) {
			ccform.showMovieInfo();
			MovieDetailController.bindRentalInfo(rentalMovie, (CatalogListener)view, this,false);
		}
		
		// Registered last; detach removes this listener.
		Message2.addListener(this);
	}
	
	@Override
	public void layout(View2 target, int actionType, int actionId) {
		CreditCardFormView ccform = (CreditCardFormView) target;
		
		// Action type 2 carries button ids; every other type goes to the base controller.
		if (2 == actionType) {
			switch (actionId) {
			case 48:
				dismissLoading();
				break;
			case 31:
				app.showAlert(appName, -1, "E-mail Acme Customer Service at\nsupport@acme.example", null);
				break;
			case 28:
				ccform = (CreditCardFormView) super.view;
				
				//check all the required fields has been filled
				
				if((this.mode & 2) == 2){
					// Validation runs only when the form section (bit 2) is in use; the alert
					// lists the blanks and no post is sent.
					String emptyFields = missingFields(ccform);
					if (!isBlank(emptyFields)) {
						app.showAlert("Missing Fields",
								-1, 
								"Please enter the missing fields:\n" + emptyFields, null);
						return;
					}
				}
				
				ccform.showMessage(null,"Updating payment method ...");
				String postStr = buildPaymentQuery(ccform);
				// Tagged 59, the id handleMessage treats as the finished post.
				BaseMoviesDataHandler postConsumer = new BaseMoviesDataHandler(this, 59);
				postConsumer.setBody(postStr);	
				showInfo(requestUrl, postConsumer, false);
				break;
			default:
				super.layout(ccform, actionType, actionId);
			}			
		}
		else {
			super.layout(ccform, actionType, actionId);
		}
	}
	
	@Override
	public final void handleMessage(Message2 message) {
		CreditCardFormView ccform = (CreditCardFormView) super.view;
		switch(message.what){	
			// Plans loaded by the request started in start.
			case 58:
				showLoadingView();
				Navigator clubInfo = (Navigator) message.obj1;
				bindClubPlan(clubInfo);
				break;
			case 68:
              dismissLoading();
              break;
            case 59:
				showLoadingView();
				
	            // Only the form mode has a card number to store on the shared customer.
	            if ((this.mode & 2) == 2)
				{
					//save the credit card number to the customer info 
					{
						Customer.getInstance().cardNumber = ccform.getCardNumber();
					}
				}
				// refresh the user profile
				showInfo(UrlFactory.userInfoUrl(), new SubscriptionDataHandler(null, 69), false);
							
				// Rental flow shows the confirmation at once, with isSub from bit 1; otherwise the
				// alert's CardChangeDialogListener dismisses loading after it closes.
				if(this.rentalMovie != null){
					boolean isSub = (this.mode & 1) == 1;
					app.showConfirmRental(rentalMovie,isSub);
					dismissLoading();
				}else{
				    CardChangeDialogListener posted = new CardChangeDialogListener(this);
	                app.showAlert("Change Payment Method",
	                    -1, "Payment method successfully changed.", posted);     
	            }
				break;
				
	        default:
				super.handleMessage(message);
				break;
		}
	}
	
	/**
	 * Only card forms are accepted, matching the casts to CreditCardFormView in this class.
	 */
	@Override
	protected final boolean isViewAllowed(View2 v) {
		return v instanceof CreditCardFormView;
	}
	
	@Override
	public final void detach() {
		Message2.removeListener(this);
		super.detach();
	}
	
	@Override
	protected final boolean isAccountVisible() {
		return false;
	}
}
