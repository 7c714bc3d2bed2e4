/*
 * Receives player control flags, quality and language names, item and movie changes, and an int
 * position.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.model.Movie;

public interface PlayerListener extends BaseListener {

    /** Used to update the control state of the View */
    public void setMuted(boolean isMuted);
    public void setShuffle(boolean isShuffle);
    public void setRepeat(boolean isRepeat);
    public void setFullscreen(boolean isFullscreen);
    public void setQuality(String name);
    public void setLanguage(String name);
    public void setSubtitleLanguage(String name);
    public void setAudioTrack(String name);
    /**
     * Shares this signature with CatalogListener and DetailListener, so one implementing method
     * covers all three interfaces.
     */
    public void onItemChanged(Object item);
    public void onMovieChanged(Movie movie);
    public void onPosition(int position);
    
    

}
