/*
 * List wrapper that uses MyAccountListAdapter as its adapter and inherits all other behaviour from
 * MoviesListWrapper.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;

import com.lanbedex.app.base.view.ListController;

final class DefaultListWrapper extends MoviesListWrapper {

	public DefaultListWrapper(MoviesActivity activity, ListController listener, View view) {
		super(activity, listener, view);
	}

	@Override
	protected final MoviesListAdapter createAdapter(MoviesActivity activity) {
		// Called from the superclass constructor, before this subclass's constructor body runs.
		return new MyAccountListAdapter(this, activity);
	}
}
