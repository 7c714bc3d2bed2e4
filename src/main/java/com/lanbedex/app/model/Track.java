/*
 * Stores a track's id, name and language; Bookmarks creates instances through the package-private
 * constructor.
 */
package com.lanbedex.app.model;

import java.lang.ref.WeakReference;

public final class Track {

    public String trackName;
    private String trackLanguage;
    public String trackId;
    private MovieCollection trackOwner;
    private WeakReference trackRef;

    Track(String trackId, String trackName, String trackLanguage) {
        // Each Track gets its own new empty MovieCollection, held both strongly and through a
        // WeakReference.
        MovieCollection node = new MovieCollection();
        this.trackId = trackId;
        this.trackName = trackName;
        this.trackLanguage = trackLanguage;
        this.trackRef = new WeakReference(node);
        this.trackOwner = node;
    }
}
