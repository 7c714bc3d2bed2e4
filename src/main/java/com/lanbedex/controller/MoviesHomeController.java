/*
 * Home screen controller. start marks the session so that the base start runs the upgrade check,
 * fills the tab view with list controllers chosen by the cobrand property and club features, and
 * selects tab 1. On first launch it opens the movie named by a stored keyword, and it reports once
 * a launch that follows an incomplete billing. On resume, with billing enabled and a matching
 * billing method, it opens a movie id kept in preferences, taken from the cache or fetched with
 * reply 71.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.message.Message2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.cache.FileCache;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Movie;
import com.lanbedex.api.requests.TrackDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.app.listener.ActionListener;
import com.lanbedex.app.listener.ProgressListener;

public final class MoviesHomeController extends BaseController implements ProgressListener {
    private final String tag;

    private final String keywordPrefKey;
    private final String firstLaunchPrefKey;

    public MoviesHomeController() {
        super("home");
        tag = "MoviesHomeController";
        keywordPrefKey = "individual_movie_keyword";
        firstLaunchPrefKey = "mSpotMoviesFirstLaunch";
    }

    @Override
    public final void start() {
        // Must come before super.start, because BaseController.start checks this flag to decide on
        // the upgrade check.
        app.setSessionFlag(true);
        super.start();
        ActionListener screen = (ActionListener)view;
        boolean enableClubFeatures = app.isClubFeatures();
        screen.onToggle(enableClubFeatures);
	String cobrand = AppProperties.getInstance().getRequired("cobrand");
	// This cobrand gets a Deals tab in slot 6 and never slot 2. Every other cobrand gets slot 2
	// only when club features are on.
	if (cobrand != null && "ATT".equals(cobrand)) {
		screen.onActionWith(1, new MovieFilteredListController("17900", "1878", "17901"));
		screen.onActionWith(6, new SubscriptionController("DealsListController", "1800460", "Deals"));
		screen.onActionWith(3, new MyMoviesListController());
		screen.onActionWith(4, new MoviesBrowseController());
		screen.onAction(1);
	} else {
        screen.onActionWith(1, new MovieFilteredListController("17900", "1878", "17901"));
        if (enableClubFeatures) {
            screen.onActionWith(2, new MovieFilteredListController("1800077", "18780000", "1800078"));
        }
        screen.onActionWith(3, new MyMoviesListController());
        screen.onActionWith(4, new MoviesBrowseController());
        screen.onAction(1);
	}

        // on the first launch, open the movie named by the stored keyword
        if (PrefUtil.getBooleanPreference("mSpot", firstLaunchPrefKey, true)) {
            String prevMovieKeyword = AppProperties.getInstance().getProperty(keywordPrefKey, null);
            if (prevMovieKeyword != null) { 
                PrefUtil.setBooleanPreference("mSpot", firstLaunchPrefKey, false); // reset the flag
                String movieId = null;
                // The movie id is the text before the first "!", so "123!abc" gives "123". The
                // first-launch flag is cleared only when the keyword property exists, so without
                // one the check runs again on every start.
                int separator = prevMovieKeyword.indexOf('!');
                if (separator != -1) {
                    movieId = prevMovieKeyword.substring(0,separator);
                } else {
                    Logger.error(tag, "onCreate: did not find the delimiter in this keyword:"+prevMovieKeyword+", can not launch the movie details page.");
                }
                if (movieId != null) {
                    app.showMovieById(movieId);
                } else {
                    Logger.error(tag, "onCreate: movieid is null from this keyword:"+prevMovieKeyword+", can not launch the movie details page.");
                }
            }
        }
	
        // report a launch that follows an incomplete billing
        if (PrefUtil.getBooleanPreference("mSpot", "mSpotMoviesLaunchAfterIncompleteBilling", false)) {
	    // The flag is cleared before reporting, so each time it is set the event is sent once.
	    PrefUtil.setBooleanPreference("mSpot", "mSpotMoviesLaunchAfterIncompleteBilling", false);
	    MoviesReporter.reportBillingEvent(MoviesReporter.applaunchAfterIncomplete);
        }
    }

    @Override
    public final void setProgress(int i) {
        // Value 3 drops the cached Checkout, so the next requireSignIn that asks for bit 2 fetches
        // My Movies again.
        if (i == 3) {
            Checkout.setInstance(null);
        }
    }

    private void launchMovie(Movie movie) {
	app.getBilling().storeExternalMovieId(null);
	app.showMovieDetails(movie);
    }

    @Override
    public final void handleMessage(Message2 msg) {
        switch (msg.what) {
          // Reply from the TrackDataHandler started in resume, with the loaded Movie in obj1.
          case 71:
            Movie movie = (Movie)msg.obj1;
            showLoadingView();
	    launchMovie(movie);
            return;

          default:
            super.handleMessage(msg);
            return;
        }
    }

    @Override
    public final boolean isViewAllowed(View2 view) {
	return view instanceof ActionListener;
    }

    @Override
    public final void resume() {
	super.resume();
	String billingMethod = AppProperties.getInstance().getProperty("billingMethod", null);
	// Nothing happens without billing, and the billing method must then equal one value, ignoring
	// case.
	if (!app.isBillingEnabled())
	    return;

	if (billingMethod != null && billingMethod.compareToIgnoreCase("verizon") == 0) {
	    app.getBilling();
	    String externalMovieId = PrefUtil.getStringPreference(MoviesAppBase.getInstance2().getAppName(), "com.lanbedex.common.moviesClub.billing.MoviesClubBilling.external_store_movie_id", null);
	    // The id is read from preferences under the app name. A cached movie opens at once;
	    // otherwise it is fetched, and message 71 opens it.
	    if (externalMovieId != null) {
		Movie movie = FileCache.loadItem(externalMovieId);
		if (movie == null) {
		    this.displayMessage(null, "Loading ...");
		    TrackDataHandler handler = new TrackDataHandler(this, null, 71);
		    this.showInfo(UrlFactory.clubMenuUrl(externalMovieId), handler, false);
		}
		else {
		    launchMovie(movie);
		}
	    }
	}
    }
}
