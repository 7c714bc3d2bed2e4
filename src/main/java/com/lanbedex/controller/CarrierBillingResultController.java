/*
 * Drives the result screen after a carrier-billed rental of the one movie held in rental.
 * Verification starts in start, on control 42 and on message 61, unless the cobrand property is
 * "ATT". Message 63 carries a status in arg1: 1 asks the server for the movie link, 8 stores the
 * movie key for an external store, and any other value shows an error. Message 64 refreshes My
 * Movies, adds the movie to the session folder and opens its details. Message 60 shows the server
 * error. The 63 and 64 branches compare the message's movie key with rental, and on a mismatch
 * they only log a warning.
 */
package com.lanbedex.controller;

import com.lanbedex.api.requests.MyMoviesDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.ResultListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.moviesclub.billing.SubscriptionHandler;
import com.lanbedex.util.Logger;

public final class CarrierBillingResultController extends BaseController
{

    /**
     * The movie this screen was opened for; replies from messages 63 and 64 are acted on only when
     * their movieKey equals this one's.
     */
    private final Movie rental;

    public CarrierBillingResultController(String cmd, Movie movie)
    {
        super("carrier_billing_result", cmd);
        rental = movie;
        // Listens from here on, so a purchase answer sent right after this screen opens is heard.
        Message2.addListener(this);
    }

    @Override
    public void detach()
    {
        super.detach();
        // Removes the listener added in the constructor, so messages stop reaching this controller
        // once it is detached.
        Message2.removeListener(this);
    }

    @Override
    protected boolean isViewAllowed(View2 view)
    {
        return view instanceof ResultListener;
    }

    private void startVerification()
    {
        SubscriptionHandler billingHandler = app.getBilling();

        // With cobrand "ATT" this does nothing: no message is shown and no billing callback is
        // set. Putting "ATT" first in equals keeps a null property from throwing.
        if ("ATT".equals(AppProperties.getInstance().getRequired("cobrand")) == false)
        {
            displayMessage("Verifying Purchase",
                    ClubStrings.verifyingPurchase);
            billingHandler.setCallback(rental, this);
        }
    }

    @Override
    public void start()
    {
        super.start();

        startVerification();
    }

    @Override
    public void layout(View2 initiator, int container, int control)
    {
        switch (container)
        {
            // Only container 2 has controls of its own here: 41 shows help, 42 retries
            // verification and 43 clears the purchase state and returns to the movie's details.
            case 2:
                switch (control)
                {
                    case 41:
                        app.showHelp();
                        break;

                    case 42:
                        startVerification();
                        break;

                    case 43:
                        app.clearPurchaseState();
                        app.showMovieDetails(rental);
                        break;

                    default:
                        super.layout(initiator, container, control);
                        break;
                }

                break;

            default:
                super.layout(initiator, container, control);
                break;
        }
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        switch (msg.what)
        {
            case 60:
                dismissLoading();

                // The Resolution's width is used as the numeric error code and its label as the
                // description, in both the log and the dialog.
                Resolution error = (Resolution) msg.obj1;

                Logger.error("CarrierBillingResultController",
                        "Unable to notify server of rental: code = "
                                + error.width + ", " + "desc = " + error.label);

                // The code is boxed with new Integer because the format string reads it with %d.
                String details = PlatformRegistry.getPlatform()
                        .getSettings()
                        .getFormattedString(
                                "Unable to complete the movie rental transaction on our server. Please try again later.\n\n"
                                        + "Details:\n%s (code = %d)",
                                error.label, new Integer(error.width));

                showError(ClubStrings.errorTitle, details);
                break;

            case 61:
                startVerification();
                break;

            case 63:
                if (msg.arg1 == 1)
                {
                    // The subscription is valid; ask the server to start
                    // the rental.

                    Movie movie = (Movie) msg.obj1;

                    if (rental.movieKey.equals(movie.movieKey))
                    {
                        // RentalStartedRequestHandler always uses request type 64. It reports
                        // success as message 64 with this movie in obj2, or failure as message 60
                        // with the parsed error in obj1.
                        DataManager.accessData(
                                UrlFactory.movieLinkUrl(movie.movieKey),
                                new RentalStartedRequestHandler(this, 64,
                                        movie), false);
                    }
                    else
                    {
                        Logger.warn(
                                "CarrierBillingResultController",
                                "handleMessage: SUBSCRIPTION_VALID - movie ID mismatch: "
                                        + rental.movieKey + ", " + movie.movieKey);
                    }
                }
                else if (msg.arg1 == 8)
                {
                    // The rental goes through an external store; hand the
                    // movie ID to the subscription handler.

                    dismissLoading();
                    Movie movie = (Movie) msg.obj1;

                    if (rental.movieKey.equals(movie.movieKey))
                    {
                        app.getBilling().storeExternalMovieId(
                                movie.movieKey);
                    }
                    else
                    {
                        Logger.warn(
                                "CarrierBillingResultController",
                                "handleMessage: LAUNCH_EXTERNAL_STORE - movie ID mismatch: "
                                        + rental.movieKey + ", " + movie.movieKey);
                    }
                }
                else
                {
                    // The rental cannot be started. Remove the progress
                    // dialog and display an error.

                    dismissLoading();

                    // Reached for any arg1 other than 1 or 8.
                    showError(
                            ClubStrings.errorTitle,
                            "Unable to complete the movie rental transaction. Please try again later.");
                }

                break;

            case 64:
                // Rental initiated, store the movie into our movie collection.

                Movie movie = (Movie) msg.obj2;

                // The movie is read from obj2 because RentalStartedRequestHandler puts the parsed
                // result in obj1 and the rental movie in obj2.
                if (rental.movieKey.equals(movie.movieKey))
                {
                    dismissLoading();

                    // The movie list is fetched again and the movie added to the session folder,
                    // when one is loaded, before the view check, so both happen even with no view.
                    MyMoviesDataHandler requestHandler = new MyMoviesDataHandler(this);
                    showInfo(UrlFactory.myMoviesUrl(), requestHandler, false);

                    // The movie is added only when a folder is currently loaded; otherwise only
                    // the refetched list will hold it.
                    if (SessionHolder.getCurrent() != null)
                    {
                        SessionHolder.getCurrent().addMovie(movie);
                    }

                    if (view != null)
                    {
                        app.clearPurchaseState();
                        app.showMovieDetails(movie);
                    }
                }
                else
                {
                    Logger.warn(
                            "CarrierBillingResultController",
                            "handleMessage: MSG_MOVIE_RENTAL_STARTED - movie ID mismatch: "
                                    + rental.movieKey + ", " + movie.movieKey);
                }

                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }
}
