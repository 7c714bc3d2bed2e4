/*
 * Parses a history response into a PlayQueue for request type 34. When no history can be parsed
 * but the last parsed error status counts as success, it returns an empty PlayQueue instead of
 * null.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.app.model.PlayQueue;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class AccountDataHandler extends BaseMoviesDataHandler
{
    public AccountDataHandler(final MessageHandler messageHandler, final int type)
    {
        // The request type is always 34, whatever type is passed.
        super(messageHandler, 34);
    }

    @Override
    public final Object parseResponse(final InputStream inputStream)
        throws IOException, XmlPullParserException
    {
        PlayQueue history = ResponseParser.parseHistory(inputStream, null);
        // A null parse with a missing or failing error status stays null, so the caller gets no
        // queue.
        if (history == null)
        {
            final Resolution lastError = ResponseParser.parseError();
            if (lastError != null && UrlFactory.isSuccess(lastError))
            {
                history = new PlayQueue();
            }
        }
        return history;
    }
}
