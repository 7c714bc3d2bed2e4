/*
 * Closes the player's loading overlay whichever button ends the error dialog; the result code is
 * never inspected.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class PlayerErrorListener implements ResultListener {

	private PlayerController owner;

	PlayerErrorListener(PlayerController owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(Dialog2 source, int result) {
		owner.dismissLoading();
	}

}
