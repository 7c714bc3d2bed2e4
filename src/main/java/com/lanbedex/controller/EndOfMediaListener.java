package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

/**
 * Analyzes modal dialog input.
 * 
 * 
 */
final class EndOfMediaListener implements ResultListener {
	private MovieDetailsController parent;
	
	EndOfMediaListener(MovieDetailsController adapter) {
		parent = adapter;
	}

	/**
	 * Dismisses the parent controller for any result.
	 */
	@Override
	public final void onResult(Dialog2 panel, int code) {
		// Runs regardless of the code, so every dialog button clears the parent's loading state.
		parent.dismissLoading();
	}
}
