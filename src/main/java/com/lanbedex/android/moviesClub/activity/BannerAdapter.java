/*
 * Puts an optional header row and an optional banner row ahead of the data rows of a settings
 * list, using flags kept on the SettingsListWrapper. Position 0 is the header when it is enabled
 * and the banner otherwise. With both enabled, the banner sits at position 1.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.view.ViewGroup;

import com.lanbedex.android.moviesClub.att.R;

final class BannerAdapter extends MoviesListAdapter {

	private SettingsListWrapper settings;

	BannerAdapter(SettingsListWrapper wrapper, MoviesActivity activity) {
		super(wrapper, activity);
		this.settings = wrapper;

		// These assignments overwrite whatever flag values the wrapper held before.
		this.settings.bannerEnabled = true;
		this.settings.headerEnabled = false;
	}

	@Override
	public final int getItemViewType(int position) {

		// With both flags true, positions 0, 1 and 2 give types 0, 1 and 2. With only the banner,
		// position 0 gives 1 and position 1 gives 2. With neither, every position is data.
		switch(position) {

			case 0:
				if(this.settings.headerEnabled) {
					return 0; // header
				}

				if(this.settings.bannerEnabled) {
					return 1; // banner
				}

				break;
			case 1:
				if(this.settings.headerEnabled && this.settings.bannerEnabled) {
					return 1; // banner
				}

				break;

			default:
				break;
		}

		return 2; // data
	}

	@Override
	public final int getCount() {
		// Only the banner adds a row to the count; the header flag has no effect here.
		return super.getCount() + ((this.settings.bannerEnabled) ? (1) : (0));
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		switch(this.getItemViewType(position)) {
			case 0:
				view = this.getRowView(position, convertView, parent);
				break;

			case 1:
				view = this.inflater.inflate(R.layout.deals_banner, parent, false);
				break;

			default:
				// Data rows drop the one-row banner offset and get no convertView, so a banner or
				// header view is never recycled as a data row.
				view = this.getRowView(position - ((this.settings.bannerEnabled) ? (1) : (0)), null, parent);
				break;
		}

		return view;
	}

}
