/*
 * Parses a join-club response with the owning JoinClubController's parseJoinClub, stores any
 * non-null result in the app's data cache, and returns it as the parsed object. The superclass is
 * given the listener and message 34.
 */
package com.lanbedex.controller;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.app.club.view.JoinClubInfo;

final class ParsedResponseLoader extends BaseMoviesDataHandler {
    private JoinClubController owner;

    public ParsedResponseLoader(JoinClubController parent, MessageHandler messageListener) {
        super(messageListener, 34);
        owner = parent;
    }

    @Override
    public final Object parseResponse(InputStream inputStream) throws IOException, XmlPullParserException {
        JoinClubInfo parsedData = owner.parseJoinClub(inputStream);
        if (parsedData != null) BaseController.app.getDataCache().setJoinClubInfo(parsedData);
        return parsedData;
    }
}
