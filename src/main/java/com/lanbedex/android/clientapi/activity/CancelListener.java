/*
 * Cancel listener for the progress dialog from BaseActivity.showMessage; cancelling runs the
 * activity's onBackAction, which finishes it by default.
 */
package com.lanbedex.android.clientapi.activity;

import android.content.DialogInterface;

public final class CancelListener implements android.content.DialogInterface.OnCancelListener {

	private BaseActivity activity;

	protected CancelListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.onBackAction();
	}

}
