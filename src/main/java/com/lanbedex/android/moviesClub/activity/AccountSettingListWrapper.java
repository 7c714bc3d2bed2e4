/*
 * Supplies MoviesListWrapper with an AccountSettingAdapter for its rows; everything else,
 * including the activity, listener and list area handed to the constructor, is left to the base
 * class.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;

import com.lanbedex.app.base.view.ListController;

/**
 * A list wrapper backed by an AccountSettingAdapter.
 */
final class AccountSettingListWrapper
extends MoviesListWrapper
{
    public AccountSettingListWrapper(MoviesActivity activity, ListController listener, View listArea)
    {
        super(activity, listener, listArea);
    }

    @Override
    protected final MoviesListAdapter createAdapter(MoviesActivity activity)
    {
        // This wrapper's rows are built by AccountSettingAdapter.
        return new AccountSettingAdapter(this, activity);
    }
}
