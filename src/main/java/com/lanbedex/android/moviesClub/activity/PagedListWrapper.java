package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.SeekListener;

/**
 * The list has two sections, each led by a header row. Position 0 is the first header and
 * firstSectionCount + 1 is the second.
 */
public final class PagedListWrapper extends MoviesListWrapper implements SeekListener {

	String firstHeader, secondHeader;

	int firstSectionCount = 0;
	private int secondSectionCount = 0;

	public PagedListWrapper(MoviesActivity activity, ListController listener, View view) {
		super(activity, listener, view);
	}

	@Override
	protected final MoviesListAdapter createAdapter(MoviesActivity activity) {
		return new TwinListAdapter(this, activity);
	}

	@Override
	public final void setSeekPosition(int firstSectionCount) {
		this.firstSectionCount = firstSectionCount;
		setListPosition(this.firstSectionCount + this.secondSectionCount + 2); // 2: one header row per section
	}

	@Override
	public final void setSeekRange(int secondSectionCount) {
		this.secondSectionCount = secondSectionCount;
		setListPosition(this.firstSectionCount + this.secondSectionCount + 2); // 2: one header row per section
	}

	@Override
	public final void onItemClick(AdapterView container, View view, final int position, long id) {

		if(null != listener) {
			if(0 == position) return; // first section header

			if((this.firstSectionCount + 1) == position) return; // second section header

			// Item indices run straight across both sections. With firstSectionCount 3, positions 1 to 3
			// give 0 to 2, and position 5 gives 3.
			listener.selectItem(this, 2, position - ((this.firstSectionCount >= position) ? (1) : (2)));
		}
	}

	@Override
	public final void setStatus(String status) {
		this.firstHeader = status;
	}

	@Override
	public final void setDetail(String detail) {
		this.secondHeader = detail;
	}

}
