/*
 * Renders a chapter list whose position 0 is a top panel for the current movie, followed by
 * chapter rows shifted by one. The panel shows the title, poster and quality name. It rebuilds the
 * chapters activity's quality-name array, with an automatic choice first, and records each
 * stream's spinner slot on the movie, and on its parent when there is one. The start button and
 * the spinner both report back to the activity.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;

final class ChaptersAdapter extends MoviesListAdapter {

	private MovieChaptersListWrapper wrapper;

	ChaptersAdapter(MovieChaptersListWrapper wrapper, MoviesActivity activity) {
		super(wrapper, activity);
		this.wrapper = wrapper;
	}

	@Override
	public final int getCount() {
		// Adds one row for the top panel ahead of itemCount chapter rows.
		return this.itemCount + 1;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		// Giving position 0 its own view type keeps a recycled top panel from being handed to a
		// chapter row, and the other way round.
		return (0 == position) ? (1) : (0);
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final int chapterIndex = position - 1;
		View view = null;

		// Position 0 maps to chapterIndex -1, which is the top panel. Only here is convertView
		// reused, because type 1 views come back only for this position.
		if(-1 == chapterIndex) {
			view = (null == convertView) ? (this.inflater.inflate(R.layout.chapters_top, parent, false)) : (convertView);

			((TextView)view.findViewById(R.id.title)).setText(this.wrapper.chaptersActivity.currentMovie.title);
			((ImageView)view.findViewById(R.id.poster_art)).setImageDrawable(this.wrapper.chaptersActivity.posterDrawable);
			((TextView)view.findViewById(R.id.chapters_rental_terms)).setText(this.wrapper.chaptersActivity.currentQualityName);

			// Bit rate list: the first option is automatic selection, the chapter names follow.
			final String[] streamNames = this.wrapper.chaptersActivity.currentMovie.getStreamNames(false);
			final int size = streamNames.length;

			// With a parent, the movie's own streams fill slots 1 to size and the parent's streams
			// follow. For example, 2 own streams and 3 parent streams give 6 entries: own streams
			// at 1 and 2, parent streams at 3 to 5.
			if(null != this.wrapper.chaptersActivity.currentMovie.parent) {
				final String[] parentStreamNames = this.wrapper.chaptersActivity.currentMovie.getStreamNamesIn(false, true);
				final int parentSize = parentStreamNames.length;

				this.wrapper.chaptersActivity.qualityNames = new String[size + parentSize + 1];
				this.wrapper.chaptersActivity.qualityNames[0] = "Auto (optimized for network)";

				int spinnerIndex = 1;
				for(int i = 0; i < size; i++) {
					this.wrapper.chaptersActivity.qualityNames[spinnerIndex] = streamNames[i];
					// Stores this stream's spinner slot on the movie under the stream's name.
					this.wrapper.chaptersActivity.currentMovie.setStreamIndex(streamNames[i], spinnerIndex);
					spinnerIndex++;
				}

				for(int i = 0; i < parentSize; i++) {
					this.wrapper.chaptersActivity.qualityNames[spinnerIndex] = parentStreamNames[i];
					// Parent streams are registered on the parent, and the slot count carries on
					// from the movie's own streams.
					this.wrapper.chaptersActivity.currentMovie.parent.setStreamIndex(parentStreamNames[i], spinnerIndex);
					spinnerIndex++;
				}
			} else {
				// Without a parent, slot i + 1 holds stream i, which leaves slot 0 for the
				// automatic choice.
				this.wrapper.chaptersActivity.qualityNames = new String[size + 1];
				this.wrapper.chaptersActivity.qualityNames[0] = "Auto (optimized for network)";
				for(int i = 0; i < size; i++) {
					this.wrapper.chaptersActivity.qualityNames[i + 1] = streamNames[i];
					this.wrapper.chaptersActivity.currentMovie.setStreamIndex(streamNames[i], i + 1);
				}
			}

			// qualityNames is rebuilt every time the panel is drawn, and the spinner's adapter is
			// given that array.
			final ArrayAdapter adapter = new ArrayAdapter<String>(this.wrapper.chaptersActivity, android.R.layout.simple_spinner_item,
					this.wrapper.chaptersActivity.qualityNames);
			final Spinner spinner = (Spinner)view.findViewById(R.id.chapters_bitrate_spinner);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			// Set listeners.
			((Button)view.findViewById(R.id.chapters_start_movie)).setOnClickListener(this.wrapper.chaptersActivity);
			// The chapters activity handles both start-button clicks and spinner selections.
			spinner.setOnItemSelectedListener(this.wrapper.chaptersActivity);
		} else {
			// Chapter rows go to the shared row rendering with the index shifted back by one.
			view = this.getRowView(chapterIndex, convertView, parent);
		}

		return view;
	}
}
