/*
 * Listener for the single-button alert shown when no passcode was downloaded. Whatever the result,
 * it only dismisses the loading indicator on the current screen.
 */
package com.lanbedex.subscription.passcode;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class RefreshDialogListener implements ResultListener {
	
	private SubscriptionController controller;
	
	RefreshDialogListener(SubscriptionController inController) {
		controller = inController;
	}
	
	@Override
	public final void onResult(Dialog2 dialog, int option) {
		BaseApp.getInstance().getCurrentScreen().dismissLoading();
	}
}
