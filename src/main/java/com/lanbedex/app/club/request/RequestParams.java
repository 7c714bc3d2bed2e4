/*
 * Maps string keys to string values for a media source and answers getMarker from that map. A key
 * never put gives null, a repeated put replaces the earlier value, and a null key or value throws
 * NullPointerException, as Hashtable does.
 */
package com.lanbedex.app.club.request;

import com.lanbedex.api.requests.Marker;

import java.util.Hashtable;

/**
 * Named values handed with a media source; KEY tells whether the stream is 3D ("true").
 */
public final class RequestParams implements Marker {
    public static final String KEY = "three_d";

    private final Hashtable values = new Hashtable();

    public final void put(String key, String value) {
        values.put(key, value);
    }

    public final String getMarker(String key) {
        return (String) values.get(key);
    }
}
