/*
 * Cache loader that parses a stored menu stream into a menu-with-folders result; the stored time
 * it is handed goes unused.
 */
package com.lanbedex.cache;

import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

final class CategoryLoader implements StreamLoader {
    CategoryLoader() {
    }

    @Override
    public final Object load(InputStream in, long lastModified) throws IOException, XmlPullParserException {
        return ResponseParser.parseMenuWithFolders(in, null);
    }
}
