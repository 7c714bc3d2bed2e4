/*
 * Keeps a list of Track marks, each built from a stream id, title and language, plus url, note,
 * title and date strings for the bookmark.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Bookmarks {

    private final MediaLinkSink marks;
    public String bookmarkUrl;
    public String bookmarkNote;
    public String bookmarkTitle;
    public String bookmarkDate;

    public Bookmarks() {
        this.marks = new MediaLinkSink();
    }

    public final int count() {
        return this.marks.size();
    }

    public final void addMark(String streamId, String title, String language) {
        this.marks.add(new Track(streamId, title, language));
    }

    /**
     * Places the new Track at index within marks through MediaLinkSink.insert.
     */
    public final void insertMark(String streamId, String title, String language, int index) {
        this.marks.insert(index, new Track(streamId, title, language));
    }

    /**
     * The cast succeeds because marks is private and only addMark and insertMark add to it, both
     * adding Track objects.
     */
    public final Track getMark(int index) {
        return (Track)this.marks.get(index);
    }

}
