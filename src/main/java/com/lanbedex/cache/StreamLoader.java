/*
 * Turns an opened cache stream and its stored time into a parsed object for FileCache.fetchCached.
 */
package com.lanbedex.cache;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

interface StreamLoader {
    Object load(InputStream stream, long timestamp)
            throws IOException, XmlPullParserException;
}
