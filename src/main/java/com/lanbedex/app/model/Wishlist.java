/*
 * Holds a single final MediaLinkSink of wish items, created empty.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Wishlist {

    public final MediaLinkSink wishItems = new MediaLinkSink();

}
