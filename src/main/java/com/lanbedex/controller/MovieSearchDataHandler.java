/*
 * Parses search responses into a MovieCollection and adds the user's stored birthdate to each
 * search request. parseResponse writes the collection onto the controller's results before
 * returning it, which is how MovieSearchController gets its data.
 */
package com.lanbedex.controller;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.xml.ResponseParser;
import jme.compat.io.HttpConnection;

public final class MovieSearchDataHandler extends BaseMoviesDataHandler {

  private MovieSearchController searchController;

  public MovieSearchDataHandler(MovieSearchController controller, MessageHandler messageHandler, int requestType) {
    super(messageHandler, requestType);
    this.searchController = controller;
  }

  @Override
  public final Object parseResponse(InputStream is) throws IOException, XmlPullParserException {    
    MovieCollection results = ResponseParser.parseMenu(is, null, false);
    searchController.results = results;
    return results;
  }
  
  @Override
  public final boolean handleMessage(HttpConnection connection) {
    // super handler, do the default stuff
    super.handleMessage(connection);

    // add the birthdate from the shared preferences
    final String birthdate = PrefUtil.getStringPreference(
        TermsOfServiceController.tosPreferenceSection,
        "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", "");
    // An empty stored value, which is also the default when the preference is missing, is logged
    // and no birthdate header is sent.
    if ("".equals(birthdate)) {
      Logger.error("MovieSearchDataHandler", "birthdate was not set!");
    }
    else {
      connection.setRequestProperty("X_MSPOT_BIRTHDATE", birthdate);
    }
    
    // Returns true whatever the parent's handleMessage returned.
    return true;
  }
}
