/*
 * Builds the account settings screen as a list by inflating the shared list container layout and
 * handing it to an AccountSettingListWrapper.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.PlaybackListener;

public class AccountSettingActivity extends MoviesListActivity implements
        PlaybackListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_container);
        // setContentView must run first so that findViewById can find the container; the wrapper
        // drives the list through the view listener, cast to ListController.
        listController = new AccountSettingListWrapper(this,
                (ListController) getViewListener(),
                findViewById(R.id.list_container));
    }
}
