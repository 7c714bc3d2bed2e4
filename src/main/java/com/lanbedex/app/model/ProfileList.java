/*
 * A MediaLinkSink whose entries are read back as ByteRange by index.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class ProfileList extends MediaLinkSink {

    public final ByteRange getProfile(int index) {
        return (ByteRange)get(index);
    }
}
