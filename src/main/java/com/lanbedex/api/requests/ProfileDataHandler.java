/*
 * Parses a subscription list as the reply to request type 58, with no file copy, and stores a
 * non-null result in the app data cache; null goes on to deliver, where it can become an error
 * message.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.Navigator;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class ProfileDataHandler extends BaseMoviesDataHandler {
  public ProfileDataHandler(MessageHandler messageHandler, int type) {
    super(messageHandler, 58);
  }

  @Override
  public final Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    Navigator plans = ResponseParser.parseSubscriptions(in, null);
    if (plans != null) {
      MoviesAppBase app = MoviesAppBase.getInstance2();
      app.getDataCache().setPlans(plans);
    }
    return plans;
  }

}
