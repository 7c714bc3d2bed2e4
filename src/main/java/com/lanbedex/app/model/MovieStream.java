/*
 * Describes one stream by URI, bitrate, codec and optional language, plus an index that
 * Movie.findStreamByIndex matches.
 */
package com.lanbedex.app.model;

public final class MovieStream {

    public int bitrate;
    public String streamUri;
    public String streamCodec;
    public String streamLanguage = null;
    /**
     * Stays 0 until set, for example through Movie.setStreamIndex.
     */
    public int streamIndex;

    /**
     * Leaves streamLanguage null and streamIndex 0.
     */
    public MovieStream(String url, int bitrate, String codec) {
        this.streamUri = url;
        this.bitrate = bitrate;
        this.streamCodec = codec;
    }

    public MovieStream(String url, int bitrate, String language, String codec) {
        this.streamUri = url;
        this.bitrate = bitrate;
        this.streamLanguage = language;
        this.streamCodec = codec;
    }

    @Override
    public final String toString() {
        return "Movie bitrate=" + this.bitrate + " uri=" + this.streamUri;
    }
}
