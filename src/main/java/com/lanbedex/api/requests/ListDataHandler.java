/*
 * Parses a response body as a menu with folders and returns the result through the base handler.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class ListDataHandler extends BaseMoviesDataHandler
{
    public ListDataHandler(MessageHandler handler, String requestId, int tag) {
        // The base class always receives 34 as the tag, whatever tag the caller passes.
        super(handler, requestId, 34);
    }

    @Override
    public final Object parseResponse(InputStream stream)
            throws IOException, XmlPullParserException {
        return ResponseParser.parseMenuWithFolders(stream, null);
    }
}
