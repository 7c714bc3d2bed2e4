/*
 * Callbacks for video size changes and for playback starting or stopping.
 */
package com.lanbedex.player;

public interface PlayerListener
{
	public void onVideoSizeChanged( int width, int height );
	
	public void onPlayingChanged( boolean playing );
}
