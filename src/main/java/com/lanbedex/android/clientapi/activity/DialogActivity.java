/*
 * Hosts a dialog built from intent extras and reports its result to the ResultListener held by the
 * DialogController bound to this activity. onCreate gets the controller from BaseActivity's map
 * and keeps its listener. showDialog then passes the title, icon, message, button labels,
 * check-box label and resources bean to NativeApplication.createDialog, with a DialogCallback on
 * this activity.
 */
package com.lanbedex.android.clientapi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanbedex.android.clientapi.DialogCallback;
import com.lanbedex.android.clientapi.NativeApplication;
import com.lanbedex.android.clientapi.listener.DialogController;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.ViewController;

public class DialogActivity extends BaseActivity implements ResultListener {

	private ResultListener resultListener;

	/**
	 * Finishes first, then forwards the dialog and result code; if onCreate found no
	 * DialogController, the listener is null and the result goes nowhere.
	 */
	@Override
	public final void onResult(Dialog2 dialog, int resultCode) {
		finish();
		if (resultListener != null) {
			resultListener.onResult(dialog, resultCode);
		}
	}

	protected void showDialog() {
		Intent intent = getIntent();
		NativeApplication app = getNativeApplication();
		// String extras that are absent arrive as null and a missing icon id as 0.
		app.createDialog(this, intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.title"), intent.getIntExtra("com.lanbedex.android.clientapi.activity.DialogActivity.icon_id", 0), intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.message"), intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.positive_button_label"), intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.negative_button_label"), intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.neutral_button_label"), intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.check_box_label"), new DialogCallback(this), (ResourcesBean)intent.getParcelableExtra("com.lanbedex.android.clientapi.activity.DialogActivity.resources_bean"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller must already be in the map under this intent's key, or getViewListener
		// returns null and the error branch runs.
		ViewController listener = getViewListener();
		if (listener instanceof DialogController) {
			resultListener = ((DialogController)listener).getListener();
		} else {
			Logger.error("DialogActivity", "onCreate: view listener is not a DialogActivityController: " + listener);
		}
		showDialog();
	}
}
