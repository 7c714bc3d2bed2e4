/*
 * Handles a sign-in exchange. handleMessage adds birthdate and key headers to the request, and
 * onRead captures the session header from the reply before the base read. parseResponse then
 * stores that token in the app and clears its tracker, but only when the parsed status counts as
 * success.
 */
package com.lanbedex.api.requests;

import jme.compat.io.HttpConnection;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Base642;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class SignInDataHandler extends BaseMoviesDataHandler
{
    /**
     * Written by onRead and read by parseResponse; it stays null if the header is absent or
     * reading it throws.
     */
    private String sessionToken;
    private final MoviesAppBase app;

    public SignInDataHandler(final MoviesAppBase app, final MessageHandler messageHandler, final int n)
    {
        super(messageHandler, n);
        this.app = app;
    }

    @Override
    public final Object parseResponse(final InputStream inputStream)
        throws IOException, XmlPullParserException
    {
        final String token = this.sessionToken;
        Resolution lastError = ResponseParser.parseError(inputStream);
        if (UrlFactory.isSuccess(lastError))
        {
            // An empty or missing session header leaves the app's current token in place, although
            // the tracker is still cleared.
            if (token != null && token.length() > 0)
            {
                this.app.setSessionToken(token);
            }
            this.app.getTracker().clear();
        }
        else
        {
            // A failed sign-in returns null rather than the error.
            lastError = null;
        }
        return lastError;
    }

    @Override
    public final void onRead(final HttpConnection connection, final InputStream inputStream)
    {
        try
        {
            this.sessionToken = connection.getHeaderField("X-MSPOT-SESSION");
        }
        catch (IOException ex)
        {
            Logger.error("SignInDataHandler", "handleHttpData", ex);
        }
        super.onRead(connection, inputStream);
    }

    @Override
    public final boolean handleMessage(HttpConnection connection)
    {
        super.handleMessage(connection);
        String stringPreference = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", "");
        // Only the exact empty string skips the header; it is also the default when no birthdate
        // is stored.
        if (!"".equals(stringPreference))
        {
            connection.setRequestProperty("X_MSPOT_BIRTHDATE", stringPreference);
        }
        else
        {
            Logger.error("SignInDataHandler", "birthdate was not set!");
        }
        // Only the second array from loadKeys is sent, Base64-encoded. When loadKeys returns null,
        // the header is left off.
        byte[][] byteArr = this.app.loadKeys(1024);
        if (byteArr != null)
        {
            String string = new String(Base642.encode(byteArr[1]));
            connection.setRequestProperty("X_MSPOT_PERSONAL", string);
        }
        return true;

    }
}
