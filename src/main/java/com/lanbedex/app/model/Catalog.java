/*
 * Wraps one mutable MediaLinkSink of items, created empty.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Catalog {

    public MediaLinkSink items = new MediaLinkSink();

}
