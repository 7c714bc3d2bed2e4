/*
 * Shows the rented (primary) and wish-list (secondary) Checkout movies in one combined list.
 * loadSavedFolder copies primary first and secondary after it into a new folder, and tells the
 * view the boundary through setSeekPosition and setSeekRange. bindMovieRow relies on that same
 * order to choose how each row is labelled. Messages 53 to 55 reload at once, while 56 sets a flag
 * that resume acts on; selecting a row opens that movie's details.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.MovieDetailState;
import com.lanbedex.app.listener.SeekListener;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.api.requests.CompanionInfoTask;

public final class MyMoviesListController extends FolderMovieListController {
	/**
	 * Set by message 56 and cleared in resume after the reload.
	 */
	private boolean wishListRefreshPending = false;
	
	public MyMoviesListController() {
		super("TwinMovieListController", null, null);
	}

	@Override
	public final void start() {
		super.start();
		Message2.addListener(this);
		((SeekListener) view).setStatus("My Movies");
		((SeekListener) view).setDetail("Wish List");
		// At start the list loads only when billing is enabled and no customer exists yet.
		if (app.isBillingEnabled() && Customer.getInstance() == null) {
			loadSavedFolder();
		}
	}

	@Override
	public final void bindMovieRow(MovieDetailState holder, Movie movie, int position) {
		MessageProvider messages = PlatformRegistry.getPlatform().getSettings();
		holder.title = movie.title;
		Checkout checkout = Checkout.getInstance();
		MovieCollection primaryCatalog = null;
		if (checkout != null) {
			primaryCatalog = checkout.primaryCatalog;
		}

		// Rows before the end of the primary catalog are rentals; with 3 rentals, positions 0 to 2
		// show the expiry and position 3 onward shows actors plus year and genre.
		if (primaryCatalog != null && position < primaryCatalog.size()) {
			holder.subtitle = messages.getFormattedString("Expires: %s", movie.expiration);
			holder.director = null;
		} else {
			holder.subtitle = movie.actors;
			holder.director = messages.getFormattedString("%s - %s", movie.movieYear, movie.genre);
		}
	}

	@Override
	protected final void handleError(Resolution res, Object source, int requestCode) {
		SeekListener listView = (SeekListener) view;
		// Code 622 shows the empty-list text before the default error handling runs.
		if (res.width == 622) {
			listView.setListPosition(0);
			listView.setProgressText("After you make a purchase or add a movie to your wish list, your movies will appear here.");
		}
		super.handleError(res, source, requestCode);
	}

	@Override
	public final void layout(View2 view, int action, int param) {
		switch (action) {
		case 2:
			switch (param) {
			case 6:
				// The sign-in reply code 55 is one of the codes handleMessage answers by reloading
				// the folder.
				app.showSignInForOwner(this, 55);
				return;
			default:
			}
		default:
		}
		super.layout(view, action, param);
	}

	@Override
	public final void selectItem(ProgressView list, int index, int position) {
		Movie movie = this.folder.getMovie(position);
		app.showMovieDetails(movie);
	}

	@Override
	public final void handleMessage(Message2 msg) {
		switch (msg.what) {
		case 53:
		case 54:
		case 55:
			loadSavedFolder();
			break;
		case 56:
			wishListRefreshPending = true;
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	@Override
	public final void resume() {
		super.resume();
		// Also reloads when there is no Checkout or a passcode was accepted, and the flag is
		// cleared in every case.
		if (wishListRefreshPending || Checkout.getInstance() == null || CompanionInfoTask.passcodeAccepted) {
			loadSavedFolder();
			wishListRefreshPending = false;//clear the signal
		}
	}

	@Override
	public final void detach() {
		Message2.removeListener(this);
		super.detach();
	}

	@Override
	protected final void loadSavedFolder() {
		SeekListener listView = (SeekListener) this.view;
		boolean signInAttempt;
		int status = 0;
		String username = app.getUserEmail();
		String password = app.getUserPassword();
		// Without billing, with no customer and with missing credentials, the list is locked and
		// no sign-in is attempted.
		if (!app.isBillingEnabled() && Customer.getInstance() == null && (username == null || password == null)) {
			listView.setLocked(true);
			listView.setListPosition(status);
		} else {
			listView.setLocked(false);
			String buildFlavor = AppProperties.getInstance().getRequired("cobrand");
			// The ATT cobrand uses the explicit sign-in; every other build uses the automatic one,
			// and both carry code 53 back to handleMessage.
			if (buildFlavor != null && "ATT".equals(buildFlavor)) {
				signInAttempt  = requireSignIn(2,53,true);
			} else {
				signInAttempt = requireSignInAuto(2,53);
			}
			if (signInAttempt) {
				Checkout c = Checkout.getInstance();
				MovieCollection primary = c.primaryCatalog;
				MovieCollection secondary = c.secondaryCatalog;
				int numRented = 0, numWishList = 0;
				if (primary != null) {
					numRented = primary.size();
				}
				if (secondary != null) {
					numWishList = secondary.size();
				}

				// With 2 rentals and 5 wish-list movies the folder holds 7, the seek position is 2
				// and the range is 5; primary must be copied first to match bindMovieRow.
				if (numRented > 0 || numWishList > 0) {
					MovieCollection folder = new MovieCollection();
					MovieCollection.copyMovies(primary, folder);
					MovieCollection.copyMovies(secondary, folder);
					this.folder = folder;
					listView.setSeekPosition(numRented);
					listView.setSeekRange(numWishList);
				} else {
					// With both catalogs empty, the previous folder is left in place and only the
					// empty-list text is shown.
					listView.setListPosition(status);
					listView.setProgressText("After you make a purchase or add a movie to your wish list, your movies will appear here.");
				}
			} else {
				listView.setListPosition(status);
			}
		}
		// Runs on every path, including the locked and failed sign-in cases.
		listView.refresh();
	}
}
