/*
 * Requests a movie menu as request type 34, keeping a file copy under url, and parses it with
 * parseMenu, passing the flag that decides whether folders without video links are ignored.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.xml.ResponseParser;

import jme.compat.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class MovieListDataHandler extends BaseMoviesDataHandler {

  private final boolean ignoreFolderWithoutVideolinks;

  public MovieListDataHandler(MessageHandler messageHandler, String url, boolean ignoreFolderWithoutVideolinks,
      int type) {
    super(messageHandler, url, 34);
    this.ignoreFolderWithoutVideolinks = ignoreFolderWithoutVideolinks;
  }

  @Override
  public final Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    return ResponseParser.parseMenu(in, null, ignoreFolderWithoutVideolinks);
  }
  
  @Override
  public final boolean handleMessage(HttpConnection http) {
    super.handleMessage(http);
    // Added after the base headers; an empty birthdate sends no header and only logs.
    final String birthDate = PrefUtil.getStringPreference(TermsOfServiceController.tosPreferenceSection, "com.lanbedex.android.moviesclub.androidmoviesclubapp.birthdate_timestamp", "");
    if (!"".equals(birthDate))
      http.setRequestProperty("X_MSPOT_BIRTHDATE", birthDate);
    else
      Logger.error("MovieListDataHandler", "birthdate was not set!");
    return true;
  }
  
}
