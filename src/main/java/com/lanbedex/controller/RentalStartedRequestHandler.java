package com.lanbedex.controller;

import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.xml.ResponseParser;

/**
 * This specialization of {@link BaseMoviesDataHandler} passes the movie object
 * in the message context so that the controller is able to identify which movie
 * is associated with the request.
 */
final class RentalStartedRequestHandler extends BaseMoviesDataHandler
{

    private final Movie rental;

    public RentalStartedRequestHandler(MessageHandler owner, int reqType,
            Movie movie)
    {
        super(owner, 64);
        this.rental = movie;
    }

    @Override
    protected void deliver(Object result)
    {
        Resolution error = ResponseParser.parseError();

        // Only a null result with a recorded error counts as failure. A null result with no error
        // is still delivered under the request type.
        if (result == null && error != null)
        {
            // The request failed; report the error.

            enqueue(60, requestType, Integer.MIN_VALUE, error, this);
        }
        else
        {
            // The controller reads the movie as obj2. On the failure path that slot holds this
            // handler instead.
            enqueue(requestType, Integer.MIN_VALUE, Integer.MIN_VALUE, result, rental);
        }
    }
}
