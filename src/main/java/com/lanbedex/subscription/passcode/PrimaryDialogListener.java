/*
 * Handles the three-button error alert shown when companion support is configured but not active.
 * Result 1 broadcasts message 85, result 2 restarts the app, and any other result opens the app's
 * default dialog.
 */
package com.lanbedex.subscription.passcode;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.message.Message2;

final class PrimaryDialogListener implements ResultListener {
	
	private SubscriptionController controller;
	
	PrimaryDialogListener(SubscriptionController inController) {
		controller = inController;
	}
	
	@Override
	public final void onResult(Dialog2 dialog, int which) {
		if (which == 1) {
			Message2.broadcast(85);

		} else if (which == 2){
			MoviesAppBase.getInstance2().restart();
			
		} else {
			MoviesAppBase.getInstance2().showDefaultDialog();
		}
	}
}
