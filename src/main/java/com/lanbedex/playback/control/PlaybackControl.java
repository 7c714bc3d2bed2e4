/*
 * Callbacks for playback events: buffering, errors, and start, pause, seek, end and close, most
 * carrying the position.
 */
package com.lanbedex.playback.control;

public interface PlaybackControl {
	void onBufferingUpdate(int percent);
	void onError(int code,PlaybackError details);
	void onEndOfMedia(long position);
	void onBuffering(boolean buffering);
	void onMediaTime(long position);
	void onClosed(long position);
	void onPaused(long position);
	void onStarted(long position);
	void onSeekComplete(long position);
}
