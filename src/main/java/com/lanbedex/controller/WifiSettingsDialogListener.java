/*
 * Maps the Wi-Fi warning dialog's result codes onto the chapters controller. Code 1 clears its
 * pendingStream flag and calls showLoadingView, code 3 opens the Wi-Fi settings, and any other
 * code does nothing.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

/**
 * The Wi-Fi-only warning before streaming: OK gives up the pending stream and clears the loading
 * overlay; the third button opens the Wi-Fi settings, and the stream is tried again on return.
 */
final class WifiSettingsDialogListener implements ResultListener {
	private MovieChaptersController parent;

	WifiSettingsDialogListener(MovieChaptersController adapter) {
		parent = adapter;
	}

	@Override
	public final void onResult(Dialog2 panel, int code) {
		if (code == 1) {
			parent.pendingStream = false;
			parent.showLoadingView();
		} else if (code == 3) {
			// pendingStream is left as it was on this path.
			BaseController.app.openWifiSettings();
		}
	}
}
