package com.lanbedex.player;

public interface PlayerListener
{
	public void onPositionChanged( int ms, int total );
	
	public void onPlayingChanged( boolean playing );
}
