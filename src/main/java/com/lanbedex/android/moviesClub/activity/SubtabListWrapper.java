/*
 * List wrapper with three subtab buttons above the list and two poster slots. New Arrivals starts
 * highlighted. A subtab click sends its layout request to the controller and moves the highlight,
 * and taps on the two ad images send their own requests. List position 0 is not an item, so item
 * clicks are shifted down by one.
 */
package com.lanbedex.android.moviesClub.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ListController;

public final class SubtabListWrapper extends MoviesListWrapper implements View.OnClickListener {

	private final View subtabsView;
	private final Button newArrivalsButton;
	private final Button featuredButton;
	private final Button whatsHotButton;
	private Button selectedButton;
	/**
	 * Holds two drawables set through setValueAt; positions outside 0 and 1 are ignored there.
	 */
	final Drawable[] posters;

	public SubtabListWrapper(MoviesActivity activity, ListController listener, View view) {
		super(activity, listener, view);

		this.subtabsView = view.findViewById(R.id.subtabs);
		this.newArrivalsButton = (Button)view.findViewById(R.id.subtab_new_arrivals);
		this.featuredButton = (Button)view.findViewById(R.id.subtab_featured);
		this.whatsHotButton = (Button)view.findViewById(R.id.subtab_whats_hot);

		this.newArrivalsButton.setOnClickListener(this);
		this.featuredButton.setOnClickListener(this);
		this.whatsHotButton.setOnClickListener(this);

		selectSubtab(this.newArrivalsButton);

		this.subtabsView.setVisibility(View.VISIBLE);

		// This is allocated after super returns, so it is still null while the superclass
		// constructor runs createAdapter.
		this.posters = new Drawable[2];
	}

	private void selectSubtab(Button selection) {
		// Selecting the already-highlighted button does nothing. Otherwise the old button's
		// background is reset and the new button is highlighted.
		if(selection != this.selectedButton) {
			if(null != this.selectedButton) {
				this.selectedButton.setBackgroundResource(R.drawable.subtab_btn_bkgd);
			}

			if(null != selection) {
				selection.setBackgroundResource(R.drawable.subtab_btn_focus_active);
			}

			this.selectedButton = selection;
		}
	}

	@Override
	protected final MoviesListAdapter createAdapter(MoviesActivity activity) {
		return new BannerListAdapter(this, activity);
	}

	@Override
	public final void setValueAt(Object val, int position) {

		// Only slots 0 and 1 exist, and each stored poster triggers a refresh of the list.
		if(position < 2) {
			this.posters[position] = (Drawable)val;
			this.refresh();
		}
	}

	@Override
	public final void onClick(View v) {

		// Without braces, this check governs the whole if-else chain below, so nothing happens
		// when there is no controller.
		if(null != listener)

		if(v == this.newArrivalsButton) {
			listener.layout(this, 2, 1);
			selectSubtab(this.newArrivalsButton);
		} else if(v == this.featuredButton) {
			listener.layout(this, 2, 2);
			selectSubtab(this.featuredButton);
		} else if(v == this.whatsHotButton) {
			listener.layout(this, 2, 3);
			selectSubtab(this.whatsHotButton);
		} else {
			// Other views are matched by id, and any id other than the two ad images is ignored.
			switch(v.getId()) {
			case R.id.leftAdImg:
				listener.layout(this, 2, 4);
				break;

			case R.id.rightAdImg:
				listener.layout(this, 2, 5);
				break;
			}
		}
	}

	@Override
	public final void onItemClick(AdapterView container, View view, int position, long id) {

		if(null != listener) {
			// Position 0 is not an item: position 1 selects item 0, and position 0 becomes -1 and
			// is dropped.
			position -= 1;

			if(position >= 0) {
				listener.selectItem(this, 2, position);
			}
		}
	}
}
