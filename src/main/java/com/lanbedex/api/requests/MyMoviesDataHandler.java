/*
 * Loads a Checkout of movies. parseResponse makes the Checkout the shared instance, stamps each
 * movie in both catalogs with one load time, puts the movies in the app's tracker cache and
 * broadcasts 53. handleMessage adds a stored birthdate header after the base request setup.
 */
package com.lanbedex.api.requests;

import jme.compat.io.HttpConnection;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.cache.MemoryCache;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class MyMoviesDataHandler extends BaseMoviesDataHandler
{
    /**
     * Without an explicit type, Integer.MIN_VALUE is used as the request type.
     */
    public MyMoviesDataHandler(final MessageHandler messageHandler)
    {
        super(messageHandler, Integer.MIN_VALUE);
    }

    public MyMoviesDataHandler(final MessageHandler messageHandler, final int n)
    {
        super(messageHandler, n);
    }

    /**
     * Every movie in one call gets the same loadedAt time, read once before the loop. A null
     * collection is skipped, so a Checkout missing either catalog still works.
     */
    private void storeMovies(final MovieCollection movieCollection)
    {
        if (movieCollection != null)
        {
            final long currentTimeMillis = System.currentTimeMillis();
            final int size = movieCollection.size();
            final MemoryCache tracker = MoviesAppBase.getInstance2().getTracker();
            for (int i = 0; i < size; ++i)
            {
                final Movie movie = movieCollection.getMovie(i);
                movie.loadedAt = currentTimeMillis;
                tracker.put(movie);
            }
        }
    }

    @Override
    public final Object parseResponse(final InputStream inputStream)
        throws IOException, XmlPullParserException
    {
        final Checkout myMovies = ResponseParser.parseMyMovies(inputStream, null);
        // On a null parse nothing is replaced or broadcast, and null is returned.
        if (myMovies != null)
        {
            Checkout.setInstance(myMovies);
            this.storeMovies(myMovies.primaryCatalog);
            this.storeMovies(myMovies.secondaryCatalog);
            Message2.broadcast(53);
        }
        return myMovies;
    }

    @Override
    public final boolean handleMessage(final HttpConnection connection)
    {
        super.handleMessage(connection);
        final String birthDate = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", "");
        // A missing or blank birthdate is logged, but true is still returned, so the request goes
        // on without the header.
        if (SubscriptionController.isBlank(birthDate))
        {
            Logger.error("MyMoviesDataHandler", "birthdate was not set!");
            return true;
        }
        connection.setRequestProperty("X_MSPOT_BIRTHDATE", birthDate);
        return true;
    }
}
