/*
 * Holds a movie's catalog, pricing and purchase fields, lists of chapters, trailer streams and
 * video streams, and an optional parent Movie. Stream lookups by codec or index search the
 * parent's video streams before this movie's own unless told otherwise, so a child can use its
 * parent's streams; trailers never come from the parent. copyStreamsFrom shares another movie's
 * stream lists, and isFree compares movieGenre with "0" and "0.00".
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Movie {

    public String description;
    public String logo;
    public String actors;
    public String expiration;
    public String purchaseType;
    public String purchaseDate;
    public int canBuy;
    public int canWatch;
    public int alc;
    public int club;
    public int delayDays;
    public boolean isThreeD;
    public long offset;
    public int price;
    public String clubSavings;
    public String rentPriceClub;
    public String rentPriceAlc;
    public String ageRating;
    public String movieGenre;
    public int rentTime;
    public int length;
    public int year;
    public String movieYear;
    public String genre;
    public long loadedAt;
    public String title;
    /**
     * When set, its videoStreams are consulted first by findStreamByIndex and findStreamIn, and
     * used by getStreamNamesIn when threeD is true.
     */
    public Movie parent;
    public MediaLinkSink chapters;
    public MediaLinkSink trailerStreams;
    public MediaLinkSink videoStreams;
    /**
     * Starts null; MovieCollection.findMovie compares keys against it with equals.
     */
    public String movieKey;

    public Movie(String title) {
        this.title = title;
        this.parent = null;
        this.chapters = new MediaLinkSink();
        this.trailerStreams = new MediaLinkSink();
        this.videoStreams = new MediaLinkSink();
        this.movieKey = null;
    }

    /**
     * Returns the first stream whose codec equals the argument exactly, or null; elements must be
     * MovieStream.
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

    /**
     * A null list gives null and an empty list an empty array; codecs keep the list's order.
     */
    private static String[] getStreamCodecArray(MediaLinkSink streams) {
        String[] codecArray = null;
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

    /**
     * Parent streams are searched first, then this movie's own. streamIndex defaults to 0, so
     * asking for 0 matches the first stream whose index was never set.
     */
    public final MovieStream findStreamByIndex(int streamIndex) {
        if (this.parent != null) {
            int count = this.parent.videoStreams.size();
            for (int i = 0; i < count; i++) {
                MovieStream stream = (MovieStream) this.parent.videoStreams.get(i);
                if (stream.streamIndex == streamIndex) {
                    return stream;
                }
            }
        }
        int count = this.videoStreams.size();
        MovieStream stream;
        for (int i = 0; i < count; i++) {
            stream = (MovieStream) this.videoStreams.get(i);
            if (stream.streamIndex == streamIndex) {
                return stream;
            }
        }
        return null;
    }

    public final MovieStream findStream(String streamCodec, boolean trailer) {
        return findStreamIn(streamCodec, trailer, false);
    }

    public final MovieStream findStreamIn(String streamCodec, boolean trailer, boolean ownOnly) {
        // Trailer lookups search only this movie's own trailer list.
        if (trailer) {
            return findStreamByCodec(this.trailerStreams, streamCodec);
        }
        // Unless ownOnly is set, the parent's video streams take precedence over this
        // movie's own.
        if (!ownOnly) {
            if (this.parent != null) {
                MovieStream stream = findStreamByCodec(this.parent.videoStreams, streamCodec);
                if (stream != null) {
                    return stream;
                }
            }
        }
        return findStreamByCodec(this.videoStreams, streamCodec);
    }

    /**
     * The first argument is matched as a codec and the second stored as streamIndex; parent
     * streams are searched first, so a parent's stream may be the one changed. No match leads to a
     * NullPointerException.
     */
    public final void setStreamIndex(String value, int codec) {
        MovieStream stream = findStreamIn(value, false, false);
        stream.streamIndex = codec;
    }

    public final boolean hasParts() {
        // Based on club, not on the size of the chapters list.
        return this.club > 0 ? true : false;
    }

    public final String[] getStreamNames(boolean trailer) {
        return getStreamNamesIn(trailer, false);
    }

    public final String[] getStreamNamesIn(boolean trailer, boolean threeD) {
        // True selects trailer codecs; the threeD flag is then ignored.
        if (trailer) {
            return getStreamCodecArray(this.trailerStreams);
        }
        if (threeD) {
            // With threeD set but no parent, the result is null.
            if (this.parent == null || this.parent.videoStreams == null) {}
            else {
                return getStreamCodecArray(this.parent.videoStreams);
            }
        }
        else {
            return getStreamCodecArray(this.videoStreams);
        }
        return null;
    }

    /**
     * The lists are assigned, not copied, so both movies then share them; chapters and parent stay
     * as they were.
     */
    public final void copyStreamsFrom(Movie movie) {
        this.trailerStreams = movie.trailerStreams;
        this.videoStreams = movie.videoStreams;
        this.loadedAt = movie.loadedAt;
        this.offset = movie.offset;
    }

    /**
     * A null or empty movieGenre counts as free; otherwise only the exact texts "0.00" and "0" do,
     * so "0.0" returns false.
     */
    public final boolean isFree() {
        if (this.movieGenre != null && this.movieGenre.length() != 0) {
            return this.movieGenre.compareTo("0.00") == 0 || this.movieGenre.compareTo("0") == 0;
        }
        return true;
    }
}
