package com.lanbedex.data.handler;

import java.io.IOException;

/**
 * Special IOException thrown on data unavailability.
 */
public final class DataUnavailableException extends IOException {

  /**
   * HttpDataSource reports this when neither network is available.
   */
  public DataUnavailableException(String message) {
    super(message);
  }
}
