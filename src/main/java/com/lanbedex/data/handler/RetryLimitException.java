package com.lanbedex.data.handler;

import java.io.IOException;

/**
 * Special IOException thrown when the HTTP retry limit is exceeded.
 */
public final class RetryLimitException extends IOException {
  
  private IOException cause;

  /**
   * Wraps the last plain IOException once HttpDataSource stops retrying.
   */
  public RetryLimitException(String message, IOException cause) {
    super(message, cause);
    this.cause = cause;
  }
}
