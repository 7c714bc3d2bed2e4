package com.lanbedex.data.handler;

import java.io.IOException;

/**
 * Exception thrown when receiving a bad HTTP response.
 */
public final class HttpResponseException extends IOException {

  /** Bad HTTP response code received. */
  private final int statusCode;
  /** If any, response body. */
  private final String responseBody;

  public HttpResponseException(int responseCode, String responseBody) {
    // For example, 404 with body "x" gives "bad response code: 404 x", and a null body gives "bad
    // response code: 404". The body can be partial.
    super("bad response code: " + responseCode + ((responseBody != null) ? (" " + responseBody) : ""));
    statusCode = responseCode;
    this.responseBody = responseBody;
  }

  /**
   * Status code received in HTTP response that caused this exception.
   *
   * @return HTTP status code.
   */
  public final int getStatusCode() {
    return statusCode;
  }
}
