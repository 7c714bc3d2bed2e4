/*
 * Adds audio track, item and movie change callbacks to the value and progress callbacks of
 * ValueListener.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.model.Movie;

public interface DetailListener extends ValueListener {

    public void setAudioTrack(String name);
    public void onItemChanged(Object holder);
    public void onMovieChanged(Movie movie);
}
