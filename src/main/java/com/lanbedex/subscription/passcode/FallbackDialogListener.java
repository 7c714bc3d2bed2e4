/*
 * Handles the error alert shown when the enable_companion property is off. Result 1 (Try Again)
 * broadcasts message 85, and any other result, not just OK, restarts the app.
 */
package com.lanbedex.subscription.passcode;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.message.Message2;

final class FallbackDialogListener implements ResultListener {
	
	private SubscriptionController controller;
	
	FallbackDialogListener(SubscriptionController inController) {
		controller = inController;
	}

	@Override
	public final void onResult(Dialog2 dialog, int which) {
		if (which == 1) {
			// Try Again
			Message2.broadcast(85);

		} else {
			// OK
			MoviesAppBase.getInstance2().restart();
		}
	}

}
