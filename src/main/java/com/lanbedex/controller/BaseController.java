/*
 * Common presenter base for the club screens. On start it sets the title and runs an upgrade check
 * whenever the app's session flag is set. It registers the shared options menu and answers its
 * selections, and it turns request failures (message 60) into alerts. requireSignIn gates a screen
 * on sign-in and loaded user data: it starts one request at a time, whose handler later posts the
 * caller's reply message, and the caller calls requireSignIn again on that message until it
 * returns true. The static app instance and the sessionInvalid flag are shared by every
 * controller.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.UiStrings;
import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.factory.HandlerFactory;
import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.api.requests.ConfigDataHandler;
import com.lanbedex.api.requests.LaunchDataHandler;
import com.lanbedex.api.requests.MyMoviesDataHandler;
import com.lanbedex.api.requests.SignInDataHandler;
import com.lanbedex.api.requests.SubscriptionDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.android.moviesClub.att.R;

import java.util.Calendar;

public class BaseController extends BasePresenter implements AppConfigKeys {
    protected static final MoviesAppBase app = MoviesAppBase.getInstance2();

    /**
     * Set by handleError on a 622 result while billing is enabled. Once set, non-forced
     * requireSignIn calls skip the auto sign-in request. It is static, and nothing in this class
     * sets it back to false.
     */
    private static boolean sessionInvalid = false;
    /**
     * Read once when the class is initialized, so changing the property later neither adds nor
     * removes the Debug menu entry.
     */
    private static final boolean debugMenuEnabled = AppProperties.getInstance().getBoolean("enable_debug_menu", false);
    
    protected String title;

    public BaseController(String name) {
        this(name, null);
    }

    public BaseController(String name, String title) {
        super(name);
        this.title = title;
    }

    /* utility method for bitmask comparison */
    private static final boolean hasFlags(int mask, int flags) {
	return (((mask & flags) == flags));
    }

    @Override
    public void start() {
    	super.start();
        view.setTitleText(title);
        // MoviesHomeController sets this flag before calling start, so the home screen always
        // triggers the upgrade check.
        if(app.isSessionFlag()){
            showInfo(UrlFactory.checkUpgradeUrl(), new LaunchDataHandler(), false);
        }
    }

    /**
     * Receives the Resolution, request handler and arg1 carried by message 60. The 622 test comes
     * first, so a 622 result with billing enabled only marks the session invalid and shows no
     * alert, whatever the request type.
     */
    protected void handleError(Resolution resolution, Object requestData, int requestAction) {
    	MessageProvider msg = PlatformRegistry.getPlatform().getSettings();
    	if (resolution.width == 622 && app.isBillingEnabled()) {
    		sessionInvalid = true;
    	}
    	else if(requestData instanceof SignInDataHandler) {
    		if(app.isBillingEnabled()) {
                String details = msg.getFormattedString("Unable to sign in.\n\nDetails:\n%s (code = %d)", resolution.label, new Integer(resolution.width));
                showError(ClubStrings.errorTitle, details);
            }
    		else {
                SignInDataHandler signInDataHandler = (SignInDataHandler)requestData;
    		// Without billing, the sign-in UI is shown instead of an alert, with this controller
    		// as owner and the handler's request type passed along.
    		app.showSignInForOwner(this, signInDataHandler.getRequestType());
    		Logger.error(name, "Sign In Error.  Launching sign in UI : "+resolution.label+resolution.width);
        }
        }
    	else if(requestData instanceof SubscriptionDataHandler) {
                String details = msg.getFormattedString("Unable to load user info.\n\nDetails:\n%s (code = %d)", resolution.label, new Integer(resolution.width));
                showError(ClubStrings.errorTitle, details);
    	}
    	else if(requestData instanceof MyMoviesDataHandler){
                String details = msg.getFormattedString("Unable to load your list of movies.\n\nDetails:\n%s (code = %d)", resolution.label, new Integer(resolution.width));
                showError(ClubStrings.errorTitle, details);
    	}
    	else {
                String details = msg.getFormattedString("Unable to fetch data from the server.\n\nDetails:\n%s (code = %d)", resolution.label, new Integer(resolution.width));
                showError(ClubStrings.sorryTitle, details);
        }
    }

    @Override
    public void layout(View2 screen, int type, int actionId) {
	MessageProvider msg = null;
        switch (type) { 
          // Type 4 is a menu selection. The actionId values are the item ids given in
          // setListener.
          case 4:
            switch (actionId) {
              case 0:
                app.showDebugInfo();
                return;
              case 1:
                app.quit(null);
		return;
              case 2:
                if (this.requireSignIn(1, 43, true)) {
                    app.refreshAccount();
                }
                return;
              case 3:
                app.showHelp();
                return;
              // About entry: the linkify property picks which of the two description templates
              // gets the three arguments, and the year comes from the device clock.
              case 4:
                msg = PlatformRegistry.getPlatform().getSettings();
		boolean linkifyEnabled = AppProperties.getInstance().getBoolean("enable_linkify", true);
		Object[] fmtArgs = new Object[3];
		fmtArgs[0] = ClubStrings.appName;
		fmtArgs[1] = app.getVersion();
		fmtArgs[2] = new Integer(Calendar.getInstance().get(Calendar.YEAR));
		String descriptionText;
		if (linkifyEnabled) {
			descriptionText = msg.getFormattedString(ClubStrings.descriptionText, fmtArgs);
		} else {
			descriptionText = msg.getFormattedString(ClubStrings.fullDescription, fmtArgs);
		}
		String aboutTitle = msg.getFormattedString("About %s", ClubStrings.appName);
		String cobrand = AppProperties.getInstance().getRequired("cobrand");
		// Only this cobrand gets the alert that can carry a terms link, and the link and its label
		// are passed only while linkify is enabled. Every other cobrand gets the button alert with
		// no link.
		if (cobrand != null && "ATT".equals(cobrand)) {
               		String termsURL = AppProperties.getInstance().getProperty("tc_url", null);
			if (AppProperties.getInstance().getBoolean("enable_linkify", true)) {
	        		app.showAlert(aboutTitle, -1, descriptionText, ClubStrings.okLabel, null, null, null, null, termsURL, "Vidspark Terms of Service");
        		} else {
	        		app.showAlert(aboutTitle, -1, descriptionText, ClubStrings.okLabel, null, null, null, null, null, null);
	        	}
		} else {
        		app.showAlertWithButtons(aboutTitle, -1, descriptionText, ClubStrings.okLabel, null, null, null, null);
        	}
                return; 
            }
        }
        // Other event types, and menu ids outside 0 to 4, fall through to the base presenter.
        super.layout(screen, type, actionId);
    }

    @Override
    public void handleMessage(Message2 msg) {
        switch (msg.what) {
          // Reply for the My Account flow started from the menu. Each time a requested load
          // finishes and posts 43, the check runs again, and the account refresh happens only once
          // customer data is present. While still waiting, the message is not passed to the base
          // class.
          case 43:
            if (this.requireSignIn(1, 43, true)) {
                app.refreshAccount();
                return;
            }
            break;
          // Failure path: obj1 is the Resolution, obj2 the request handler and arg1 the request
          // action. requireSignIn posts this itself, with a 622 Resolution, when the session is
          // marked invalid.
          case 60:
            this.showLoadingView();
            this.handleError((Resolution)msg.obj1, msg.obj2, msg.arg1);
            break;
          case 67:
            this.showLoadingView();
            AppReloadListener appReload = new AppReloadListener(this);
            app.showAlert(ClubStrings.errorTitle, -1, "Your session has expired. Press OK to restart the application.", appReload);
            break;
          default:
            super.handleMessage(msg);
        }
    }

    /**
     * Logs the description under the controller's name before showing it, so every error alert
     * also lands in the log.
     */
    protected final void showError(String title, String description) {
    	Logger.error(name, description);
        app.showAlert(title, -1, description, null);
    }

    /**
     * dataMask is a bit mask of the data needed: 1 customer, 2 checkout, 4 session history. replyMessage is
     * the message the started request posts when done. Returns true only when signed in and every
     * requested kind is loaded. Otherwise it starts at most one request and returns false, and the
     * caller retries on replyMessage.
     */
    protected final boolean requireSignIn(int dataMask, int replyMessage, boolean force) {
        boolean allDataAvailable = false;

	// Not signed in: each branch starts at most one sign-in step and returns false, and the caller
	// resumes when replyMessage arrives.
	if (!app.hasSessionToken()) {
	   if (app.isBillingEnabled()) {
            	// With the session marked invalid and no force, no network call is made. Message
            	// 60 with a 622 Resolution goes straight to handleError, which keeps the flag set
            	// and shows nothing.
            	if (sessionInvalid && !force) {
                	postMessage(60, replyMessage, Integer.MIN_VALUE, new Resolution(622, null), null);
                	return allDataAvailable;
            	} else {
			displayMessage(null, "Signing in ...");
                        // The force flag goes into the auto sign-in URL, and the handler is built
                        // with this controller and replyMessage.
                        showInfo(UrlFactory.autoSignInUrl(force), new SignInDataHandler(app, this, replyMessage), false);
                	return false;
            	}
	   } else {
            	String email = app.getUserEmail();
            	String password = app.getUserPassword();

            	// Stored credentials are sent as the request body. If either one is missing, the
            	// sign-in UI is shown instead.
            	if (email != null && password != null) {
                	displayMessage(null, "Signing in ...");
                    	SignInDataHandler signInDataHandler = new SignInDataHandler(app, this, replyMessage);
            		signInDataHandler.setBody(UrlFactory.signInBody(email, password));
            		showInfo(UrlFactory.userPageUrl(), signInDataHandler, false);
            		return false;  
            	}

		app.showSignInForOwner(this, replyMessage);

                return false;
	    }	
        }
        else {
            // collect which kinds of user data are already loaded
            int dataAvailableMask = 0;
            
	    if (Customer.getInstance() != null) 
		dataAvailableMask |= 1;

	    if (Checkout.getInstance() != null) 
	    	dataAvailableMask |= 2;
	    
	    if (SessionHolder.getCurrent() != null) 
		dataAvailableMask |= 4;

	    // Missing kinds are fetched one per call in the order 1, 2, 4. For example, dataMask 3 with
	    // only the customer loaded fetches My Movies.
	    if (hasFlags(dataAvailableMask, dataMask)) {
                // Every requested kind is loaded, so the gate opens here with true.
                this.showLoadingView();
		allDataAvailable = true;
	    } else if (hasFlags(dataMask, 1) && Customer.getInstance() == null) {
            	displayMessage(null, "Updating user info ...");
            	showInfo(UrlFactory.userInfoUrl(), new SubscriptionDataHandler(this, replyMessage), false);
	    } else if (hasFlags(dataMask, 2) && Checkout.getInstance() == null) {
            	displayMessage(null, "Updating My Movies ...");
            	showInfo(UrlFactory.myMoviesUrl(), new MyMoviesDataHandler(this, replyMessage), false);
	    } else if (hasFlags(dataMask, 4) && SessionHolder.getCurrent() == null) {
		displayMessage(null, "Updating Movies History ...");
		showInfo(UrlFactory.historyUrl(), new ConfigDataHandler(this, replyMessage), false);
	    }
        }

       return allDataAvailable;
    }

    /**
     * Non-forced variant: with billing enabled and sessionInvalid set, it reports failure through
     * message 60 instead of trying the auto sign-in again.
     */
    protected final boolean requireSignInAuto(int dataMask, int replyMessage) {
        return requireSignIn(dataMask, replyMessage, false);
    }

    /**
     * Decides whether setListener adds the My Account entry. Subclasses can return false to hide
     * it.
     */
    protected boolean isAccountVisible() {
        return true;
    }

    @Override
    public final void setListener(HandlerFactory menu) {
        super.setListener(menu);
        this.registerHandler(menu, 1, "Exit", app.getSetting(R.drawable.list_divider));
	if (debugMenuEnabled) {
	        this.registerHandler(menu, 0, UiStrings.debug, null);
	}
        if (isAccountVisible()) {
            this.registerHandler(menu, 2, "My Account", app.getSetting(R.drawable.list_row_active));
        }
        this.registerHandler(menu, 3, "Help", app.getSetting(R.drawable.list_focus_background));
        this.registerHandler(menu, 4, "About", app.getSetting(R.drawable.list_bkgd));
    }

    @Override
    protected boolean isClosable() {
	// The controller cannot be closed on the home activity.
	return !app.isHomeActivity();
    }
}
