/*
 * Handles the result of a modal dialog opened for a MovieDetailsController. Result code 3 opens
 * the Wi-Fi settings through the shared BaseController app. Every other code, including 1, does
 * nothing.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

/**
 * Analyzes modal dialog input.
 * 
 * 
 */
final class BufferStateListener implements ResultListener {
	private MovieDetailsController parent;
	
	BufferStateListener(MovieDetailsController adapter) {
		parent = adapter;
	}

	@Override
	public final void onResult(Dialog2 panel, int code) {
		switch (code) {
			case 1:
	
			break;
			
			case 3:
				BaseController.app.openWifiSettings();
			break;

			default:
			break;
		}
	}
}
