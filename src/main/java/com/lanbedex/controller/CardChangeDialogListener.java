/*
 * Dialog callback that, whatever option was picked, reopens the rental confirmation without
 * subscription when the owning controller holds a rental movie, then dismisses loading.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class CardChangeDialogListener implements ResultListener {
	private ChangeCreditCardController owner;
	
	CardChangeDialogListener(ChangeCreditCardController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(Dialog2 dialog, int option) {
		if(owner.rentalMovie !=null)
		{
			BaseController.app.showConfirmRental(owner.rentalMovie,false);
		}
		owner.dismissLoading();
	}
}
