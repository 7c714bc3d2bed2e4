/*
 * Shows one movie's details and runs its actions: rent or play, wish list, trailer streaming and
 * joining the club. The controller is built from a full Movie or from an id alone; start registers
 * it for messages and calls loadMovie. That call either gates on sign-in or shows the movie,
 * taking it from the tracker cache or requesting it with code 34 when it has no streams. Sign-in
 * gates and server requests carry message codes such as 34, 40, 41, 42, 52 and 61, which come back
 * to handleMessage to finish the same action and rebind the view through bindDetails. Messages 54,
 * 56 and 68 only set reloadPending, and resume then fetches the movie again.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.PlayerListener;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.MyMoviesDataHandler;
import com.lanbedex.api.requests.TrackDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.subscription.passcode.SubscriptionController;

public final class MovieDetailsController extends BaseController {
	/**
	 * Null after the id constructor until message 34 delivers a movie, and set back to null by a
	 * pending reload in resume; isClosable reports true while it is null.
	 */
	private Movie movie;
	private final String movieId;
	/**
	 * Set by messages 54, 56 and 68, and consumed and cleared in resume.
	 */
	private boolean reloadPending = false;

	public MovieDetailsController(Movie movie) {
		super("movie_details", movie.title);
		this.movie = movie;
		this.movieId = movie.movieKey;
	}

	public MovieDetailsController(String mediaId) {
		// With a null title, showMovie copies the loaded movie's title into title and the view on
		// the first show.
		super("movie_details", null);
		this.movieId = mediaId;
	}

	/**
	 * Fills the labels, enabled states and layout position of every button from sign-in state,
	 * Checkout membership and rentability; a null view makes it a no-op.
	 */
	private void bindDetails(PlayerListener detailsView, Movie movie) {
		if (detailsView == null)
			return;

		MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
		boolean isRentable;
		boolean isWishListed = true;

		// The same test as isRentable() without the customer check, which this method applies
		// separately further down.
		isRentable = movie.hasParts() && app.isClubFeatures();

		Customer customer = Customer.getInstance();
		if (app.isSignedIn() && customer != null) {
			Checkout c = Checkout.getInstance();
			// A movie already held as primary in Checkout shows its end time through resolveTitle
			// instead of the rental length.
			if (c != null && c.hasPrimary(movie)) {
				detailsView.setAudioTrack(messages.getFormattedString("Until: %s", c.resolveTitle(movie)));
			} else {
				// rentTime is shown as the rental length in hours.
				detailsView.setAudioTrack(messages.getFormattedString("Rental Period: %d hours", new Integer(movie.rentTime)));
			}
			if (c != null && c.hasPrimary(movie)) {
				detailsView.setLanguage("View Movie");
				detailsView.setSubtitleLanguage(null);
				detailsView.setMuted(false);
			} else if (isRentable && (customer.hasId() || customer.canAfford(movie))) {
				detailsView.setLanguage("Rent");
				detailsView.setMuted(true);
				if (this.movie.parent != null) {
					detailsView.setSubtitleLanguage(String.format("Price: %d credits", this.movie.price) + "\n(also available: 3D)");
				} else {
					detailsView.setSubtitleLanguage(String.format("Price: %d credits", this.movie.price));
				}
			} else {
				detailsView.setLanguage("Rent");
				detailsView.setMuted(true);
				if (this.movie.parent != null) {
					detailsView.setSubtitleLanguage(String.format("Price: $%s", this.movie.movieGenre) + "\n(also available: 3D)");
				} else {
					detailsView.setSubtitleLanguage(String.format("Price: $%s", this.movie.movieGenre));
				}
			}
			if (c != null && c.hasSecondary(movie)) {
				detailsView.setQuality("Remove from Wish List");
				detailsView.setFullscreen(false);
				isWishListed = true;
			} else {
				detailsView.setQuality("Add to Wish List");
				detailsView.setFullscreen(true);
				// isWishListed ends up false only for a movie held as primary but not as
				// secondary; every other case leaves it true.
				isWishListed = !(c != null && c.hasPrimary(movie));
			}
		} else {
			detailsView.setAudioTrack(messages.getFormattedString("Rental Period: %d hours", new Integer(movie.rentTime)));
			detailsView.setLanguage("Rent");
			detailsView.setQuality("Add to Wish List");
			if (this.movie.parent != null) {
				detailsView.setSubtitleLanguage(String.format("Price: $%s", this.movie.movieGenre) + "\n(also available: 3D)");
			} else {
				detailsView.setSubtitleLanguage(String.format("Price: $%s", this.movie.movieGenre));
			}
		}

		boolean signedIn = customer != null && customer.hasId();
		int position = 0;
		// Position grid: not rentable and signed out gives 2, not rentable and signed in gives 1,
		// rentable and signed out gives 4, rentable and signed in gives 3; without club features
		// it stays 0.
		if (app.isClubFeatures()) {
			if (!isRentable && !signedIn) {
				position = 2;
			} else if (!isRentable && signedIn) {
				position = 1;
			} else if (isRentable && !signedIn) {
				position = 4;
			} else if (isRentable && signedIn) {
				position = 3;
			}
		}
		detailsView.onPosition(position);

		// Repeat is enabled when the movie or its parent has at least one trailer stream.
		if (movie != null && (movie.trailerStreams.size() > 0 || (movie.parent != null && movie.parent.trailerStreams.size() > 0))) {
			detailsView.setRepeat(true);
		} else {
			detailsView.setRepeat(false);
		}
		detailsView.setShuffle(isWishListed);
	}

	/**
	 * Toggles membership: it adds when the movie is not secondary and removes otherwise. The reply
	 * comes back as message 52. Checkout.getInstance() must not be null here, because it is
	 * dereferenced without a check.
	 */
	private void addToWishList(Movie movie) {
		boolean addToSaved;
		Checkout checkout = Checkout.getInstance();

		addToSaved = !checkout.hasSecondary(movie);
		// The cap of 10 applies only to adding, so with 10 wish-list movies an add is refused but
		// a removal still goes through.
		if (addToSaved && checkout.secondaryCatalog != null && checkout.secondaryCatalog.size() >= 10) {
			app.showAlert(ClubStrings.errorTitle, -1, "Unable to add to wish list because you have reached the maximum number of wish list movies", null);
		} else if (movie != null) {
			displayMessage(null, "Updating Wish List ...");
			String url = UrlFactory.wishlistUrl(movie.movieKey, addToSaved);
			BaseMoviesDataHandler handler = new BaseMoviesDataHandler(this, 52);
			showInfo(url, handler, false);
		}
	}

	/**
	 * Checks run in order: an already-held movie opens chapters, a rentable one confirms the
	 * rental, a customer with no card renting a non-free movie outside the ATT cobrand is sent to
	 * card entry, and everything else gets a plain confirmation.
	 */
	private void handlePlayOrRent(Movie movie,PlayerListener detailsView) {
		Customer customer = Customer.getInstance();
		String buildFlavor = AppProperties.getInstance().getRequired("cobrand");
		

		if (Checkout.getInstance().hasPrimary(movie)) {
			detailsView.setLanguage("View Movie");
			detailsView.setMuted(false);
			detailsView.setSubtitleLanguage(null);
			app.showChapters(movie);
		} else if (isRentable()) {
			app.showConfirmRental(movie, true);

		} else if (!customer.hasCard() && !movie.isFree()
				&& (buildFlavor == null || !"ATT".equals(buildFlavor))) {
			app.showCreditCardForRental(movie);
		} else {
			app.showConfirmRental(movie, false);
		}
	}

	private void showStreamWarning(String header, String msg) {
		StatusProvider mm = PlatformRegistry.getPlatform().getStore();
		// Wi-Fi only builds always warn before streaming without Wi-Fi
		if (AppProperties.getInstance().getBoolean("wifi_streaming_only", false))
			PrefUtil.setBooleanPreference(AppConfigKeys.appName, "com.lanbedex.android.moviesClub.wifidownload", true);
		// The warning is raised when the wifidownload preference is on and the network type is
		// anything but 2; otherwise the trailer launches straight away.
		boolean warningEnabled = PrefUtil.getBooleanPreference(AppConfigKeys.appName, "com.lanbedex.android.moviesClub.wifidownload", false);
		if (warningEnabled && mm.getNetworkType() != 2) {
			app.showAlertWithButtons(header, -1, msg, ClubStrings.okLabel, null, "Wi-Fi Settings", null,new BufferStateListener(this));
		} else if (movie != null) {

			// With use_3d set, the parent is streamed when it has trailer streams.
			if (AppProperties.getInstance().getBoolean("use_3d", false) && movie.parent != null && movie.parent.trailerStreams.size() > 0) {
				app.launchTrailer(movie.parent);
			} else {
				app.launchTrailer(movie);
			}
		}
	}

	/**
	 * When shouldReloadMovie returns false and no movie is held yet, nothing is shown here.
	 */
	private void loadMovie() {
		if (shouldReloadMovie()) {
			fetchMovieIfMissing();
		} else if (movie != null) {
			showMovie();
		}
	}

	private void fetchMovieIfMissing() {
		// A non-null movie without trailer or video streams still counts as not loaded.
		boolean haveMovie = movie != null && (movie.trailerStreams.size() > 0 || movie.videoStreams.size() > 0);
		if (!haveMovie) {
			Movie cached = app.getTracker().get(movieId);

			// On a cache miss the request goes out with code 34, but a partial movie already held
			// is still shown below in the meantime.
			if (cached == null) {
				displayMessage(null, "Loading ...");
				String url = UrlFactory.clubMenuUrl(movieId);
				TrackDataHandler handler = new TrackDataHandler(MovieDetailsController.this, null, 34);
				showInfo(url, handler, false);
			} else {
				movie = cached;
			}
		}

		if (movie != null) {
			showMovie();
		}
	}

	private void showMovie() {
		PlayerListener detailsView = (PlayerListener) view;
		detailsView.onMovieChanged(movie);

		// Request code 36 matches the handleMessage case that passes msg.obj1 to onItemChanged.
		Object hyperlink = app.getRegistry().getOrLoad(movie.logo, movie.movieKey, this, 36);
		detailsView.onItemChanged(hyperlink);

		String subtitle = movie.title;
		// The title is filled only while it is still null, so a title given to the constructor is
		// never replaced.
		if (title == null && subtitle!= null) {
			title = subtitle;
			view.setTitleText(subtitle);
		}

		if (movie != null) {
			bindDetails(detailsView, movie);
		}
	}

	/**
	 * Without billing and with no stored email or password, this returns true at once; otherwise
	 * it returns requireSignInAuto(3, 61), whose code 61 reappears in handleMessage.
	 */
	private boolean shouldReloadMovie() {
		if (!app.isBillingEnabled()) {
			String username = app.getUserEmail();
			String password = app.getUserPassword();
			if (username == null || password == null) {
				return true;
			}
		}
		return requireSignInAuto(3,61);
	}

	/**
	 * Reads the movie field, so it needs a loaded movie.
	 */
	private boolean isRentable() {
		Customer customer = Customer.getInstance();
		boolean isRentableRemotely = movie.hasParts()
				&& app.isClubFeatures();
		return isRentableRemotely
				&& (customer.hasId() || customer.canAfford(movie));
	}

	@Override
	public final void start() {
		super.start();
		Message2.addListener(this);
		loadMovie();
	}

	@Override
	protected final void handleError(Resolution res, Object source, int requestCode) {
		MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
		if (res.width == 622) {
			fetchMovieIfMissing();
			super.handleError(res, source, requestCode);
		} else if (source instanceof TrackDataHandler) {
			String msg = messages
					.getFormattedString("Unable to fetch the movie details from the server. Please exit the page and try again later.\n\nDetails:\n%s (code = %d)",
							res.label, new Integer(res.width));
			showError(ClubStrings.errorTitle, msg);
		} else if (source instanceof MyMoviesDataHandler) {
			super.handleError(res, source, requestCode);
		} else {
			String msg = messages
					.getFormattedString("Unable to update your wish list. Please try again later.\n\nDetails:\n%s (code = %d)",
							res.label, new Integer(res.width));
			showError(ClubStrings.errorTitle, msg);
		}
	}

	@Override
	public final void layout(View2 view, int action, int param) {
		PlayerListener detailsView = (PlayerListener) view;
		final int ACTION = 2;
		if (ACTION == action) {
			switch (param) {
			case 7:
				// Codes 40, 41 and 42 passed to the sign-in gates are the same codes handleMessage
				// uses to repeat these actions once sign-in completes.
				if (requireSignIn(3,40,true) && movie != null) {

					// Without MDN billing, play or rent is replaced by companion setup for this
					// movie id.
					if (!SubscriptionController.requiresMdnBilling()) {
						app.showCompanionSetup(movieId, isRentable(),false);
					} else {
						// Handle Play or Rent
						handlePlayOrRent(movie,detailsView);
					}
				}
				
				return;
				
			case 8:
				if (requireSignInAuto(1,42)) {
					app.showJoinClub(movie);
				}
				return;
				
			case 9:
				// Wish-list changes need MDN billing; otherwise the user gets the link-device
				// alert instead.
				if (SubscriptionController.requiresMdnBilling()) {
					if (requireSignIn(3,41,true)) {
						addToWishList(movie);
					}
				} else {
					MediaStateListener linkDeviceListener = new MediaStateListener(MovieDetailsController.this);
					app
							.showAlert("Link Device", -1, ClubStrings.linkDeviceError,
									"Continue", ClubStrings.cancelLabel, null, null,
									linkDeviceListener, null, null);
				}

				return;
			case 10:
				// Both branches call showStreamWarning, and only the alert text differs.
				if (AppProperties.getInstance().getBoolean("wifi_streaming_only", false)) {
					// cannot stream over 3g/4g at all
					showStreamWarning("Stream Stopped",
							"Streaming is currently disabled over 3G/4G.  This version of Movies requires you to enable Wi-Fi for streaming.");
				} else {
					// warning if wifi not enabled
					showStreamWarning("Stream Stopped",
							"Streaming is currently disabled over 3G/4G.  Please enable Wi-Fi or enable streaming for 3G/4G in your application settings.");
				}
				return;
				
			case 32:
				app.showJoinClub(movie);
				return;
				
			default:
				// unknown command
			}
		}
		super.layout(view, action, param);
		return;
	}

	@Override
	public final void handleMessage(Message2 msg) {
		PlayerListener detailsView = (PlayerListener) view;
		Resolution res = null;
		switch (msg.what) {
		// Repeats the wish-list action after sign-in, but only adds; a movie already on the list
		// is just rebound.
		case 41: {
			Movie m = movie;
			// sign-in if needed
			if (requireSignIn(3,41,true)) {
				Checkout c = Checkout.getInstance();
				boolean hasSecondary = c.hasSecondary(m);
				if (!hasSecondary) {
					addToWishList(m);
				} else if (m != null) {
					bindDetails(detailsView, m);
				}
			}
			break;
		}
			
		// The loaded movie arrives in obj1; a null one leaves movie null and shows an error alert
		// instead of the details.
		case 34:
			showLoadingView();
			movie = (Movie) msg.obj1;

			if (movie == null) {
				EndOfMediaListener loadErrorListener = new EndOfMediaListener(this);
				app
						.showAlert("Error", -1,
								"Sorry could not load this movie, please try again later.",
								ClubStrings.okLabel, null, null, null, loadErrorListener, null,
								null);
			} else {
				showMovie();
			}
			break;

		case 36:
			detailsView.onItemChanged(msg.obj1);
			break;
			
		case 40:
			if (requireSignIn(3,40,true) && movie != null) {
				if (!SubscriptionController.requiresMdnBilling()){
					app.showCompanionSetup(movieId, isRentable(),false);
				} else {
					// Handle Play or Rent
					handlePlayOrRent(movie,detailsView);
				}
			}
			break;
		// After sign-in, a customer with an id goes on to joining the club, and one without just
		// gets the view rebound.
		case 42:
			if (requireSignInAuto(1,42)) {
				boolean isSignedIn = Customer.getInstance().hasId();
				if (isSignedIn) {
					app.showJoinClub(movie);
				} else if (movie != null) {
					bindDetails(detailsView, movie);
				}
			}
			break;
		case 53:
		case 69:
			showLoadingView();
			if (movie != null) {
				bindDetails(detailsView, movie);
			}
			break;
		// With a customer id, the movie is requested again with code 34 even if one is held, and
		// fetchMovieIfMissing then shows whatever movie is available meanwhile.
		case 61:
			if (shouldReloadMovie()) {
				if (Customer.getInstance().hasId()) {
					String url = UrlFactory.clubMenuUrl(movieId);
					TrackDataHandler handler = new TrackDataHandler(MovieDetailsController.this, null, 34);
					showInfo(url, handler, false);
					displayMessage(null, "Loading ...");
				}
				fetchMovieIfMissing();
			}
			break;
		case 52:
			res = (Resolution) msg.obj1;
			// Only a 200 result refreshes My Movies, replying with code 53, which the case above
			// answers by rebinding the view.
			if (res != null && res.width == 200) {
				String url = UrlFactory.myMoviesUrl();
				displayMessage(null, "Loading ...");
				MyMoviesDataHandler handler = new MyMoviesDataHandler(MovieDetailsController.this, 53);
				showInfo(url, handler, false);
			} else {
				showLoadingView();
			}
			break;

		// These messages do not reload at once; the refetch happens on the next resume.
		case 54:
		case 56:
		case 68:
			reloadPending = true;
			break;
		
		default:

			super.handleMessage(msg);
			break;
		}
	}

	@Override
	protected final boolean isViewAllowed(View2 view) {
		return view instanceof PlayerListener;
	}

	@Override
	public final void resume() {
		super.resume();
		if (reloadPending) {
			// Clearing the movie makes isClosable true until message 34 delivers the fresh copy.
			movie = null; // unset the cached movie

			String url = UrlFactory.clubMenuUrl(movieId);
			TrackDataHandler handler = new TrackDataHandler(this, null, 34);
			showInfo(url, handler, false);
			displayMessage(null, "Loading ...");
			reloadPending = false;
		} else if (CompanionInfoTask.passcodeAccepted) {
			loadMovie();
		}
	}

	@Override
	public final void detach() {
		// The listener is removed before the base detach, the reverse of the order in start.
		Message2.removeListener(this);
		super.detach();
	}

	@Override
	protected final boolean isClosable() {
		return movie == null;
	}

}
