/*
 * Parses the first movie of a reply, stamps it with the load time and adds it to the app tracker;
 * no file copy is kept since the url given to super is null.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.cache.MemoryCache;
import com.lanbedex.app.model.Movie;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class TrackDataHandler extends BaseMoviesDataHandler {

  public TrackDataHandler(MessageHandler messageHandler, String url, int type) {
    super(messageHandler, null, type);
  }

  @Override
  public final Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    Movie movie = ResponseParser.parseFirstMovie(in, null);
    if (movie != null) {
      movie.loadedAt = System.currentTimeMillis();
      MemoryCache tracker = MoviesAppBase.getInstance2().getTracker();
      // An entry already tracked under the same movieKey is kept, yet the newly parsed movie is
      // still returned to deliver.
      if (tracker.get(movie.movieKey) == null) {
        tracker.put(movie);
      }
    }
    return movie;
  }

}
