/*
 * Serves as the base activity for the movie screens. It supplies MoviesClubResourcesBean as the
 * resource bundle and, on Honeycomb or later, adds a search action view to the options menu the
 * first time the menu is prepared. Each resume collapses that search view back to its icon.
 */
package com.lanbedex.android.moviesClub.activity;

import android.app.SearchManager;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.android.moviesClub.util.MoviesClubResourcesBean;
import com.lanbedex.app.base.view.View2;

public class MoviesActivity extends BaseActivity implements View2 {

	protected SearchView searchView;
	/**
	 * Starts true so the first onPrepareOptionsMenu inflates the search menu. Clearing it stops
	 * later calls from adding the item again.
	 */
	protected boolean searchMenuAdded = true;
	
	@Override
	protected final ResourcesBean getResourcesBean() {
		return new MoviesClubResourcesBean();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		if (AndroidUtil.isHoneycombOrLater && searchMenuAdded) {
			searchMenuAdded = false;
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.search, menu);
			SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
			MenuItem searchItem = menu.findItem(R.id.menu_search);
			SearchView actionView = (SearchView)searchItem.getActionView();
			// The search view is tied to this activity's searchable configuration, so submitted
			// queries go where the manifest declares.
			actionView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			actionView.setIconifiedByDefault(true);
			actionView.setSubmitButtonEnabled(true);
			searchView = actionView;
			searchView.setVisibility(View.VISIBLE);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (searchView != null) {
			// The view stays null on older platforms and before the menu is first prepared, and in
			// those cases nothing is collapsed.
			searchView.setIconified(true);
		}
	}
}
