/*
 * Routes a finished response by the status of the last parsed error. Two special statuses and any
 * other failure go to distinct message codes that carry the error, and only a 200 status with a
 * set request type delivers the body under that type. With no message handler, the body is
 * broadcast instead unless the type is unset.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.xml.ResponseParser;

public final class ResultHandler extends BaseMoviesDataHandler
{
    public ResultHandler(final MessageHandler messageHandler, final String url, final int type)
    {
        super(messageHandler, null, type);
    }

    @Override
    protected final void deliver(final Object body)
    {
        if (this.messageHandler != null)
        {
            final Resolution lastError = ResponseParser.parseError();
            // The two special statuses are tested first, so they take effect even when the request
            // type is unset.
            if (lastError.width == 625)
            {
                this.enqueue(82, this.requestType, Integer.MIN_VALUE, lastError, this);
            }
            else if (lastError.width == 626)
            {
                this.enqueue(84, this.requestType, Integer.MIN_VALUE, lastError, this);
            }
            else if (this.requestType == Integer.MIN_VALUE || lastError.width != 200)
            {
                // Integer.MIN_VALUE marks an unset request type and is handled like a failure.
                this.enqueue(60, this.requestType, Integer.MIN_VALUE, lastError, this);
            }
            else
            {
                this.enqueue(this.requestType, Integer.MIN_VALUE, Integer.MIN_VALUE, body, null);
            }
        }
        else if (this.requestType != Integer.MIN_VALUE)
        {
            // This path never consults parseError, so the body is broadcast whatever the status
            // was.
            Message2.broadcastMessage(this.requestType, Integer.MIN_VALUE, Integer.MIN_VALUE, body, null);
        }
    }
}
