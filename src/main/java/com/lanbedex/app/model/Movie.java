package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Movie {

    public String studio;
    public String synopsis;
    public String trailerUrl;
    public String movieSubtitle;
    public String thumbUrl;
    public String posterUrl;
    public int audioCount;
    public int subtitleCount;
    public int chapterCount;
    public int streamCount;
    public int partCount;
    public boolean isLocked;
    public long fileSize;
    public int price;
    public String movieCast;
    public String movieDirector;
    public String movieRating;
    public String ageRating;
    public String movieGenre;
    public int bitDepth;
    public int height;
    public int width;
    public String movieYear;
    public String movieTitle;
    public long duration;
    public String movieId;
    public Movie parent;
    public MediaLinkSink streams;
    public MediaLinkSink audioStreams;
    public MediaLinkSink subtitleStreams;
    public String movieKey;

    public Movie(String movieId) {
        this.movieId = movieId;
        this.parent = null;
        this.streams = new MediaLinkSink();
        this.audioStreams = new MediaLinkSink();
        this.subtitleStreams = new MediaLinkSink();
        this.movieKey = null;
    }

    /**
     * Returns the first stream whose codec equals the given one, or null. Every stream must have a
     * non-null codec.
     */
    private MovieStream findStreamByCodec(MediaLinkSink streams, String streamCodec) {
        int count = streams.size();
        MovieStream stream;
        for (int i = 0; i < count; i++) {
            stream = (MovieStream)streams.get(i);
            if (stream.streamCodec.equals(streamCodec)) {
                return stream;
            }
        }
        return null;
    }

    private static String[] getStreamCodecArray(MediaLinkSink streams) {
        String[] codecArray = null;
        // A null list gives a null array, not an empty one.
        if (streams == null) {}
        else {
            int count = streams.size();
            codecArray = new String[count];
            for (int i = 0; i < count; i++) {
                codecArray[i] = ((MovieStream) streams.get(i)).streamCodec;
            }
        }
        return codecArray;
    }

    public final MovieStream findStreamByIndex(int streamIndex) {
        // Parent subtitle streams are searched first, so the parent's stream wins over this
        // movie's stream with the same index.
        if (this.parent != null) {
            int count = this.parent.subtitleStreams.size();
            for (int i = 0; i < count; i++) {
                MovieStream stream = (MovieStream) this.parent.subtitleStreams.get(i);
                if (stream.streamIndex == streamIndex) {
                    return stream;
                }
            }
        }
        int count = this.subtitleStreams.size();
        MovieStream stream;
        for (int i = 0; i < count; i++) {
            stream = (MovieStream) this.subtitleStreams.get(i);
            if (stream.streamIndex == streamIndex) {
                return stream;
            }
        }
        return null;
    }

    public final MovieStream findStream(String streamCodec, boolean isAudio) {
        return findStreamIn(streamCodec, isAudio, false);
    }

    public final MovieStream findStreamIn(String streamCodec, boolean isAudio, boolean isStreamCodec) {
        // Audio lookups search only this movie's own audio list.
        if (isAudio) {
            return findStreamByCodec(this.audioStreams, streamCodec);
        }
        // Unless isStreamCodec is set, the parent's subtitle streams take precedence over this
        // movie's own.
        if (!isStreamCodec) {
            if (this.parent != null) {
                MovieStream stream = findStreamByCodec(this.parent.subtitleStreams, streamCodec);
                if (stream != null) {
                    return stream;
                }
            }
        }
        return findStreamByCodec(this.subtitleStreams, streamCodec);
    }

    public final void setStreamIndex(String value, int codec) {
        // Throws NullPointerException when no stream has the given codec.
        MovieStream stream = findStreamIn(value, false, false);
        stream.streamIndex = codec;
    }

    public final boolean hasParts() {
        // Based on streamCount, not on the size of the streams list.
        return this.streamCount > 0 ? true : false;
    }

    public final String[] getStreamNames(boolean streamCodec) {
        return getStreamNamesIn(streamCodec, false);
    }

    public final String[] getStreamNamesIn(boolean streamCodec, boolean parts) {
        // True selects audio codecs; the parts flag is then ignored.
        if (streamCodec) {
            return getStreamCodecArray(this.audioStreams);
        }
        if (parts) {
            // With parts set but no parent, the result is null.
            if (this.parent == null || this.parent.subtitleStreams == null) {}
            else {
                return getStreamCodecArray(this.parent.subtitleStreams);
            }
        }
        else {
            return getStreamCodecArray(this.subtitleStreams);
        }
        return null;
    }

    public final void copyStreamsFrom(Movie movie) {
        // The same list objects are shared, so changes made through either movie show in both.
        this.audioStreams = movie.audioStreams;
        this.subtitleStreams = movie.subtitleStreams;
        this.duration = movie.duration;
        this.fileSize = movie.fileSize;
    }

    public final boolean isFree() {
        if (this.movieGenre != null && this.movieGenre.length() != 0) {
            // The comparison is on exact text: "0.00" and "0" match, "0.0" does not.
            return this.movieGenre.compareTo("0.00") == 0 || this.movieGenre.compareTo("0") == 0;
        }
        return true;
    }
}
