/*
 * Parses a cached page stream as a menu and forwards the flag for skipping folders without video
 * links, which FileCache.loadPage sets before loading.
 */
package com.lanbedex.cache;

import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

final class MenuLoader implements StreamLoader {
    public boolean ignoreFolderWithoutVideolinks = false;

    MenuLoader() {
    }

    @Override
    public final Object load(InputStream in, long lastModified) throws IOException, XmlPullParserException {
        return ResponseParser.parseMenu(in, null, ignoreFolderWithoutVideolinks);
    }
}
