package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

/**
 * Analyzes modal dialog input and exits application.
 * 
 * 
 */
final class MediaStateListener implements ResultListener {
	private MovieDetailsController parent;
	
	MediaStateListener(MovieDetailsController adapter) {
		parent = adapter;
	}

	/**
	 * Show homepage on the first result or exit on the second.
	 */
	@Override
	public final void onResult(Dialog2 panel, int code) {
		// Code 1 opens the home screen and code 2 exits the application; any other code does
		// nothing.
		switch (code) {
			case 1:
				BaseController.app.restart();
			break;
			
			case 2:
				BaseController.app.exit();
			break;

			default:
			break;
		}
	}
}
