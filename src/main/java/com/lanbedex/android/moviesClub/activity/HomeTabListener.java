/*
 * Passes action-bar tab selections on to the home activity, but only once the expected number of
 * tabs, four or three, has been added.
 */
package com.lanbedex.android.moviesClub.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;

final class HomeTabListener implements ActionBar.TabListener {

	private final HomeActivity activity;
	private final boolean hasFourTabs;

	HomeTabListener(HomeActivity activity, boolean hasFourTabs) {
		super();
		this.activity = activity;
		this.hasFourTabs = hasFourTabs;
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragTrans) {
	}


	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragTrans) {

		// Selections fired while the bar has fewer tabs than expected are dropped. For example,
		// with hasFourTabs true and three tabs present, nothing is passed on.
		final boolean allTabsAdded =
			(4 == activity.getActionBar().getTabCount() && this.hasFourTabs)
			|| (3 == activity.getActionBar().getTabCount() && !this.hasFourTabs)
		;

		// The tab's tag must be a String, or the cast throws.
		if(allTabsAdded) activity.onTabChanged((String)tab.getTag());

	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragTrans) {
	}
}
