/*
 * Shows the club join screen and starts the purchase path. start uses cached join texts or loads
 * them with a ParsedResponseLoader, whose result arrives as message 34 and is handed to the
 * ProfileListener view. The join action goes through purchase when the billing check requires it.
 * purchase passes 42 to requireSignIn, and message 42 calls purchase again.
 */
package com.lanbedex.controller;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.app.listener.ProfileListener;
import com.lanbedex.app.club.view.JoinClubInfo;

public final class JoinClubController extends BaseController {
	private final Movie movie;
	
	public JoinClubController(Movie movie) {
		super("join_club", ClubStrings.clubName);
		this.movie = movie;
	}

	/**
	 * Reads the join club form labels from a resources XML document.
	 */
	JoinClubInfo parseJoinClub(InputStream stream) throws IOException, XmlPullParserException {
		// Expects a resources root whose children are string elements with the key as first
		// attribute; any other element makes require throw XmlPullParserException. Keys that never
		// appear leave their field null.
		JoinClubInfo joinClub = new JoinClubInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, null);
		parser.next();
		parser.require(XmlPullParser.START_TAG, null, "resources");
		// Ends when nextTag reaches the closing resources tag instead of another start tag.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "string");
			// interned so the names can be compared by reference
			String name = parser.getAttributeValue(0).intern();
			if (name == "join_club_title") {
				joinClub.title = parser.nextText();
				continue;
			}
			if (name == "join_club_tagline") {
				joinClub.tagline = parser.nextText();
				continue;
			}
			if (name == "join_club_tagline2") {
				joinClub.tagline2 = parser.nextText();
				continue;
			}
			if (name == "join_club_desc") {
				joinClub.description = parser.nextText();
				continue;
			}
			if (name == "join_club_view_plans") {
				joinClub.viewPlans = parser.nextText();
				continue;
			}
			if (name == "join_club_disclaimer") {
				joinClub.disclaimer = parser.nextText();
				continue;
			}
			if (name == "join_club_small_print") {
				joinClub.smallPrint = parser.nextText();
				continue;
			}
			// skip unknown entries
			parser.nextText();
		}
		return joinClub;
	}

	private void showJoinClub(JoinClubInfo joinClub) {
		ProfileListener clubForm = (ProfileListener) view;
		clubForm.onProfileChanged(joinClub);
	}
	
	/**
	 * Order matters: a customer with an id only gets broadcast 68, which dismisses loading in
	 * listeners such as this one; otherwise enabled billing or a stored card lead to plan
	 * selection, and only with neither is the rental card form shown.
	 */
	private void purchase() {
		if (requireSignIn(1, 42, true)) {
			if (Customer.getInstance().hasId()) {  
				Message2.broadcast(68);
			}
			else if (app.isBillingEnabled()) {
				app.showSelectClubPlan();
			}
			else if (Customer.getInstance().hasCard()) {  
				app.showSelectClubPlan();
			}
			else {
				app.showRentalCreditCard();
			}				
		}					
	}
	
	@Override
	public final void start() {
		super.start();
		Message2.addListener(this);

		JoinClubInfo joinClub = app.getDataCache().getJoinClubInfo();
		if (joinClub == null) {
			displayMessage(null, "Loading ...");
			showInfo(UrlFactory.joinClubUrl(), new ParsedResponseLoader(this, this), false);
		}
		else {
			showJoinClub(joinClub);
		}		
	}
	
	@Override
	public final void layout(View2 target, int actionType, int actionId) {
		if (2 == actionType) {
			switch (actionId) {
			case 8:
				// Join button: goes through purchase when requiresMdnBilling is true, else opens
				// companion setup.
				if (SubscriptionController.requiresMdnBilling()) {
					purchase();
				}
				else {
					app.showCompanionSetup(null, false, true);
				}
				break;
					
			case 45:
				// Opens the club folder and still lets the base controller handle the same action.
				app.showFolder("1800077", ClubStrings.clubTitle);
				super.layout(target, actionType, actionId);
				break;
				
			default:
				super.layout(target, actionType, actionId);
			}						
		}
		else {
			super.layout(target, actionType, actionId);
		}
	}
	
	@Override
	public final void handleMessage(Message2 message) {
		switch(message.what){		
		case 42:
			purchase();
			break;
		// Join texts loaded by the request started in start.
		case 34:
			showLoadingView();
			showJoinClub((JoinClubInfo) message.obj1);
			break;
		case 68:
			dismissLoading();
			break;
		default:
			super.handleMessage(message);
			break;
		}		
	}
	
	@Override
	public final void detach() {
		Message2.removeListener(this);
		super.detach();
	}	
}
