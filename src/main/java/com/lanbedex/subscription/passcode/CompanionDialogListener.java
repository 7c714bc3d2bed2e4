/*
 * Handles the result of the error alert that SubscriptionController shows in companion mode.
 * Result 1 broadcasts message 85, result 2 restarts the app through MoviesAppBase, and any other
 * value is ignored.
 */
package com.lanbedex.subscription.passcode;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.message.Message2;

final class CompanionDialogListener implements ResultListener {
	
	private SubscriptionController controller;
	
	CompanionDialogListener(SubscriptionController inController) {
		controller = inController;
	}
	
	@Override
	public final void onResult(Dialog2 dialog, int which) {
		if (which == 1) {
			Message2.broadcast(85);

		} else if (which == 2) {
			MoviesAppBase.getInstance2().restart();
		}
	}

}
