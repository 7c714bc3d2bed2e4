package com.lanbedex.playback.control;

public interface PlaybackControl {
	void setMode(int mode);
	void setModeWithOptions(int mode,PlaybackError options);
	void seekTo(long position);
	void setLooping(boolean loop);
	void setStartTime(long position);
	void setEndTime(long position);
	void setBufferTime(long time);
	void setRate(long frameRate);
	void setMarkTime(long position);
}
