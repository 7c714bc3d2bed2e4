/*
 * Parses the first movie from a cached item stream and stores the entry's stored time in the
 * movie's loadedAt field.
 */
package com.lanbedex.cache;

import com.lanbedex.app.model.Movie;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

final class ItemLoader implements StreamLoader {
    ItemLoader() {
    }

    @Override
    public final Object load(InputStream in, long lastModified) throws IOException, XmlPullParserException {
        Movie movie = ResponseParser.parseFirstMovie(in, null);
        movie.loadedAt = lastModified;
        return movie;
    }
}
