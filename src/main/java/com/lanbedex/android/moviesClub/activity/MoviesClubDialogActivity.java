/*
 * Shows a dialog whose content arrives entirely as intent extras. Every title, label, link, icon
 * id and resource bean is read from a key under the DialogActivity prefix and passed to the
 * application's showLinkifiedDialog, together with a DialogCallback wrapping this activity.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.Intent;

import com.lanbedex.android.clientapi.DialogCallback;
import com.lanbedex.android.clientapi.activity.DialogActivity;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.android.moviesClub.AndroidMoviesClub;

public class MoviesClubDialogActivity extends DialogActivity {

	@Override
	final protected void showDialog() {
		// A missing string extra comes through as null and a missing icon id as 0. The native
		// application must be an AndroidMoviesClub or the cast fails.
		Intent intent = getIntent();
		((AndroidMoviesClub) getNativeApplication()).showLinkifiedDialog(this, 
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.title"), 
				intent.getIntExtra("com.lanbedex.android.clientapi.activity.DialogActivity.icon_id", 0), 
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.message"), 
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.positive_button_label"), 
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.negative_button_label"),
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.neutral_button_label"),
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.check_box_label"),
				new DialogCallback(this), 
				(ResourcesBean) intent.getParcelableExtra("com.lanbedex.android.clientapi.activity.DialogActivity.resources_bean"),
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.viewurl"),
				intent.getStringExtra("com.lanbedex.android.clientapi.activity.DialogActivity.viewurldisplay")
				);
	}

}
