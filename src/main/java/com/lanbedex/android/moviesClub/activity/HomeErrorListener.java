/*
 * Dialog result listener for the home screen that quits the app on every result, whatever the
 * dialog or the result code.
 */
package com.lanbedex.android.moviesClub.activity;

import com.lanbedex.android.moviesClub.AndroidMoviesClubApp;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class HomeErrorListener implements ResultListener {

	private HomeActivity activity;
	private AndroidMoviesClubApp app;

	HomeErrorListener(HomeActivity activity, AndroidMoviesClubApp app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public final void onResult(Dialog2 dialog, int resultCode) {
		app.quit(null);
	}

}
