/*
 * Parses a response body into a movie collection and, when the parse yields one, installs it as
 * the current session collection before returning it.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class ConfigDataHandler extends BaseMoviesDataHandler
{
    public ConfigDataHandler(MessageHandler handler, int tag) {
        super(handler, tag);
    }

    @Override
    public final Object parseResponse(InputStream inputStream) throws IOException, XmlPullParserException {
        MovieCollection collection = ResponseParser.parseMyMoviesWithHistory(inputStream, null);
        // Only a non-null result replaces the current collection, so an empty parse keeps the
        // previous one in place.
        if(collection != null) {
            SessionHolder.setCurrent(collection);
        }
        return collection;
    }
}
