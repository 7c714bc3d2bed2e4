/*
 * Parses the credits reply as request type 34, with no file copy since no url is passed.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class UserInfoDataHandler extends BaseMoviesDataHandler {
  public UserInfoDataHandler(MessageHandler messageHandler, int type) {
    super(messageHandler, 34);
  }

  @Override
  public final Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    return ResponseParser.parseCredits(in);
  }

}
