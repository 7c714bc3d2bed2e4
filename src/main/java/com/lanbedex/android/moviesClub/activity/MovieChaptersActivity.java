/*
 * Lets the user pick a stream quality for a movie from a list and remembers the choice.
 * createListController builds a MovieChaptersListWrapper with this activity as both its
 * item-selection listener and its detail listener. onMovieChanged and onItemChanged store the
 * current movie and poster, which later calls use. onItemSelected resolves the chosen row to a
 * MovieStream and records its bitrate. It also saves the stream codec to app preferences under a
 * fixed key. Row 0 picks a stream automatically based on the store's network type. Any click is
 * forwarded to the controller as code 6.
 */
package com.lanbedex.android.moviesClub.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.listener.DetailListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieStream;
import com.lanbedex.android.moviesClub.att.R;

public class MovieChaptersActivity extends MoviesListActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DetailListener {
	Movie currentMovie;
	Drawable posterDrawable;
	String currentQualityName;
	private int selectedBitrate;
	/**
	 * The length of this array sets how many stream indexes onItemSelected scans; nothing in this
	 * class assigns it.
	 */
	String[] qualityNames = null;

	private void saveStreamQuality(String streamQuality) {
		// Preferences are grouped by the app name from MoviesAppBase, so the stored codec is
		// shared by every screen that reads this key.
		PrefUtil.setStringPreference(MoviesAppBase.getInstance2().getAppName(), "com.lanbedex.common.movies.MoviesApp.stream_quality", streamQuality);
	}	
	
	@Override
	protected final MoviesListWrapper createListController() {
		return new MovieChaptersListWrapper(this, this, (ListController) getViewListener(), findViewById(R.id.list_container));
	}

	@Override
	public final void onMovieChanged(Movie movie) {
		currentMovie = movie;
	}
	
	@Override
	public final void onItemChanged(Object item) {
		posterDrawable = (Drawable) item;
	}

	@Override
	public void onClick(View v) {
		ViewController viewController = viewListener;
		// Every click is forwarded as code 6, whichever view was tapped.
		if (viewController != null) viewController.layout(this, 2, 6);
	}

	@Override
	public void onItemSelected(AdapterView adapterView, View view, final int position, long id) {
		if (viewListener != null) {
			if (position == 0) {
				StatusProvider network = PlatformRegistry.getPlatform().getStore();
				Movie movie = currentMovie;
				// When the movie has a parent, the automatic pick scans the parent's streams
				// instead of the movie's own.
				if (currentMovie.parent != null)
					movie = currentMovie.parent;

				// Level 2 picks the second-lowest bitrate of the streams checked, otherwise the lowest
				MovieStream midBitrateMovieStream = null;
				MovieStream smallestBitrateMovieStream = null;
				int index = 0;
				// At level 2, scan for the first two non-null streams and order them into smallest
				// and mid. The scan stops with index at the second one.
				if (network.getNetworkType() == 2) {
					// Start from the first two streams found
					for (; index < qualityNames.length; index++) {
						MovieStream stream = movie.findStreamByIndex(index);
						if (stream != null) {
							if (midBitrateMovieStream != null) {
								if (stream.bitrate < midBitrateMovieStream.bitrate) {
									smallestBitrateMovieStream = stream;
								} else {
									smallestBitrateMovieStream = midBitrateMovieStream;
									midBitrateMovieStream = stream;
								}
								break;
							}
							// The first non-null stream becomes mid until a second one arrives.
							// For example, bitrates 800 at index 0, null at 1 and 400 at 2 give
							// mid 800, then smallest 400 and mid 800, and the scan stops with
							// index at 2.
							midBitrateMovieStream = stream;
						}
					}
				} else {
					// At any other level the scan starts with index 0 as the best stream so far,
					// even if it is null.
					midBitrateMovieStream = movie.findStreamByIndex(0);
				}

				// Scanning resumes after the last index already examined. Each pass compares the
				// stream fetched before it, so one pass more compares the stream at the last index.
				index++;
				MovieStream midStream = movie.findStreamByIndex(index);
				for (int next = index + 1; next <= qualityNames.length; next++) {
					if (midStream != null) {
						if (network.getNetworkType() == 2) {
							// At level 2, a stream with a bitrate between smallest and mid
							// replaces mid, and one below smallest shifts the old smallest into
							// mid. With smallest 400 and mid 800, a 600 stream makes mid 600,
							// while a 300 stream makes mid 400 and smallest 300. Streams above mid
							// are ignored.
							if (midStream.bitrate > smallestBitrateMovieStream.bitrate
									&& midStream.bitrate < midBitrateMovieStream.bitrate) {
								midBitrateMovieStream = midStream;
							} else if (midStream.bitrate < smallestBitrateMovieStream.bitrate) {
								midBitrateMovieStream = smallestBitrateMovieStream;
								smallestBitrateMovieStream = midStream;
							}
						} else if (midBitrateMovieStream == null || midStream.bitrate < midBitrateMovieStream.bitrate) {
							midBitrateMovieStream = midStream;
						}
					}
					midStream = movie.findStreamByIndex(next);
				}
				// If no stream was found, the previous selectedBitrate and saved preference are
				// left unchanged.
				if (midBitrateMovieStream != null) {
					selectedBitrate = midBitrateMovieStream.bitrate;
					saveStreamQuality(midBitrateMovieStream.streamCodec);
				}
			} else {
				// An explicit pick indexes currentMovie itself, never its parent.
				MovieStream stream = currentMovie.findStreamByIndex(position);
				// A null stream for the picked row leaves the previous selection and preference
				// unchanged.
				if (stream != null) {
					selectedBitrate = stream.bitrate;
					saveStreamQuality(stream.streamCodec);
				}
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public final void setAudioTrack(String audioTrack) {
		// The interface's audio-track setter is reused here to record the name of the current
		// quality.
		currentQualityName = audioTrack;
	}

}
