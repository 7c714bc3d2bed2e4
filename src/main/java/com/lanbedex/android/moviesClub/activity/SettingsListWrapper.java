/*
 * Settings list wrapper whose adapter is a BannerAdapter. It holds the banner and header flags
 * that the adapter reads, lets listener calls set them, and routes clicks by row type.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.VisibilityListener;

public final class SettingsListWrapper extends MoviesListWrapper implements VisibilityListener {

	private BannerAdapter bannerAdapter;

	/**
	 * BannerAdapter reads these flags for row types and count, and its constructor sets the banner
	 * on and the header off.
	 */
	boolean bannerEnabled, headerEnabled;

	public SettingsListWrapper(MoviesActivity activity, ListController listener, View view) {
		super(activity, listener, view);
	}

	@Override
	protected final MoviesListAdapter createAdapter(MoviesActivity activity) {
		// Kept in a field so onItemClick can ask for row types. This runs during the superclass
		// constructor.
		this.bannerAdapter = new BannerAdapter(this, activity);
		return this.bannerAdapter;
	}

	@Override
	public final void setVisibleFlag(boolean enabled) {
		this.bannerEnabled = enabled;
	}

	@Override
	public final void setHighlighted(boolean enabled) {
		this.headerEnabled = enabled;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		if(null != listener) {
			switch(this.bannerAdapter.getItemViewType(position)) {

				case 0:
					listener.selectItem(this, 2, position);
					break;

				case 1:
					// A banner tap goes to the controller as a layout request instead of an item
					// selection.
					listener.layout(this, 2, 32);
					break;

				default:
					// Data rows drop the banner row. With only the banner on, position 3 selects
					// item 2.
					listener.selectItem(this, 2, position - ((this.bannerEnabled) ? (1) : (0)));
					break;
			}
		}
	}
}
