/*
 * Media player that MediaManager.initPlayer creates, keeping the Marker passed in through
 * MediaManager.setMediaSource. When the use_3d property is true (it defaults to false), it reads
 * that marker's RequestParams.KEY value after a source is set and again after the player is
 * prepared.
 */
package com.lanbedex.android.moviesClub.media2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.lanbedex.android.clientapi.playback.AndroidMediaPlayer;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.api.requests.Marker;
import com.lanbedex.app.club.request.RequestParams;

public final class ThreeDMediaPlayer extends AndroidMediaPlayer {

	/**
	 * Null until setMediaSource is called.
	 */
	private Marker mediaSource;

	/**
	 * Package-private, so only classes in this package, such as MediaManager, can construct it.
	 */
	ThreeDMediaPlayer(final Context context) {
		super(context);
	}

	@Override
	public final void setSource(final Uri url, final SurfaceHolder holder) {
		// The base class sets the source first, whatever the 3D setting.
		super.setSource(url, holder);
		AppProperties appProperties = AppProperties.getInstance();
		if (appProperties.getBoolean("use_3d", false)) {
			// Only a RequestParams source carries the 3D flag; a null or other marker skips the
			// check.
			if (mediaSource instanceof RequestParams) {
				RequestParams marker = (RequestParams) mediaSource;				
				String threeD = marker.getMarker(RequestParams.KEY);
				if (threeD!=null && threeD.equals("true")) {
					threeD.equals("true");
				}
			}
		}
	}

	public final void setMediaSource(final Marker source) {
		this.mediaSource = source;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// The base preparation runs before any marker lookup.
		super.onPrepared(mp);
		AppProperties appProperties = AppProperties.getInstance();
		if (appProperties.getBoolean("use_3d", false)) {
			if (mediaSource instanceof RequestParams) {
				RequestParams marker = (RequestParams) mediaSource;				
				marker.getMarker(RequestParams.KEY);
			}
		}
	}

}
