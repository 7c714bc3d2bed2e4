/*
 * Serves as the base for list screens. onCreate sets the list_container layout and then builds the
 * list wrapper through createListController, which subclasses override. Each ValueListener call is
 * forwarded to that wrapper and skipped while it is still null.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.ValueListener;

public class MoviesListActivity extends MoviesActivity implements ValueListener {

	protected MoviesListWrapper listController;

	/**
	 * This is called from onCreate after setContentView, so findViewById can find the container at
	 * that point.
	 */
	protected MoviesListWrapper createListController() {
		return new MoviesListWrapper(this, (ListController) getViewListener(), findViewById(R.id.list_container));
	}

	@Override
	public final void setValueAt(Object bitmap, int pos) {
		if (listController != null) {
			listController.setValueAt(bitmap, pos);
		}
	}

	@Override
	public final void setProgressText(String loadingText) {
		if (listController != null) {
			listController.setProgressText(loadingText);
		}
	}

	@Override
	public final void refresh() {
		if (listController != null) listController.refresh();
	}

	@Override
	public final void setLocked(boolean locked) {
		if (listController != null) {
			listController.setLocked(locked);
		}
	}

	@Override
	public final void setListPosition(int pos) {
		if (listController != null) listController.setListPosition(pos);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// The result comes from the wrapper, and super's return value is discarded.
		return listController.handleContextItem(item);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.list_container);
		// The layout has to be set before this call, because the wrapper is handed the
		// list_container view found in it.
		listController = createListController();
	}

}
