/*
 * Provides a data handler that starts out already finished and otherwise behaves exactly like
 * BaseMoviesDataHandler, because each override just forwards to super.
 */
package com.lanbedex.api.requests;

import jme.compat.io.HttpConnection;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.message.MessageHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Marks itself finished. Every override only calls super, and all but onRead and handleMessage
 * are final, so only those two can be changed by subclasses.
 */
public class DelegatingDataHandler extends BaseMoviesDataHandler
{
    public DelegatingDataHandler(final MessageHandler messageHandler, final int n)
    {
        super(messageHandler, n);
        // Runs after the super constructor, so this finished state replaces whatever state that
        // constructor leaves.
        this.setFinished(true);
    }

    @Override
    public final int getRequestType()
    {
        return super.getRequestType();
    }

    @Override
    protected final Object parseResponse(final InputStream inputStream)
        throws IOException, XmlPullParserException
    {
        return super.parseResponse(inputStream);
    }

    /**
     * Open to subclasses, but the base read only happens if an override still calls super with the
     * same connection and stream.
     */
    @Override
    public void onRead(final HttpConnection connection, final InputStream inputStream)
    {
        super.onRead(connection, inputStream);
    }

    @Override
    public final void onWrite(final HttpConnection connection, final OutputStream outputStream)
    {
        super.onWrite(connection, outputStream);
    }

    @Override
    protected final void deliver(final Object o)
    {
        super.deliver(o);
    }

    @Override
    public final void setBody(final String s)
    {
        super.setBody(s);
    }

    @Override
    public final void handleData(final String s, final BaseHttpDataSource httpDataSource)
    {
        super.handleData(s, httpDataSource);
    }

    /**
     * Also open to subclasses; here the base result is passed back unchanged.
     */
    @Override
    public boolean handleMessage(final HttpConnection connection)
    {
        return super.handleMessage(connection);
    }
}
