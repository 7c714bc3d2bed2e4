/*
 * Parses the user reply and installs it as the current Customer; a null parse returns null and
 * leaves the previous instance in place.
 */
package com.lanbedex.api.requests;

import com.lanbedex.message.MessageHandler;
import com.lanbedex.app.model.Customer;
import com.lanbedex.xml.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class SubscriptionDataHandler extends BaseMoviesDataHandler {
  public SubscriptionDataHandler(MessageHandler messageHandler, int type) {
    // No url is passed, so onRead keeps no file copy.
    super(messageHandler, type);
  }

  @Override
  public final Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    Customer customer = ResponseParser.parseUser(in, null);
    if (customer != null) {
      Customer.setInstance(customer);
    }
    return customer;
  }
}
