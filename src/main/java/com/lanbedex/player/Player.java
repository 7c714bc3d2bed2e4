/*
 * Media player contract: load content with a view and key, attach a listener and a control, then
 * play, pause, seek, stop, release, and query state and timing.
 */
package com.lanbedex.player;

import com.lanbedex.playback.control.PlaybackControl;

public interface Player {
	public abstract int getState();
	public abstract void load(Object content, Object view, Object encryptionKey);
	public abstract void setListener(PlayerListener listener);
	public abstract void setControl(PlaybackControl control);
	public void play();
	public void pause();
	public void stop();
	public void release();
	public long getPosition();
	public long getDuration();
	public void seek(long time);
}
