/*
 * Dialog result listener for the terms-of-service screen that exits the app on every result,
 * ignoring both the dialog and the result code.
 */
package com.lanbedex.android.moviesClub.activity;

import com.lanbedex.android.moviesClub.AndroidMoviesClubApp;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class TermsOfServiceListener implements ResultListener {

	private TermsOfServiceActivity activity;
	private AndroidMoviesClubApp app;

	TermsOfServiceListener(TermsOfServiceActivity activity, AndroidMoviesClubApp app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public final void onResult(Dialog2 dialog, int resultCode) {
		app.exit();
	}

}
