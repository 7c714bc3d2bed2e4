/*
 * Runs one HTTP request for the movie service and turns its XML reply into a message.
 * handleMessage adds the shared headers. handleData opens for write then read when setBody stored
 * a payload, which onWrite sends. onRead copies the reply into a file keyed by url when one is
 * set, unwraps gzip, calls parseResponse and passes the result to deliver. Subclasses replace
 * parseResponse and keep the rest of this path.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.BaseHttpDataSource;
import org.apache.commons.io.input.TeeInputStream;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.xml.ResponseParser;

import jme.compat.io.HttpConnection;
import jme.compat.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class BaseMoviesDataHandler extends FingerPrintDataHandler implements AppConfigKeys {

  /**
   * Message code for a parsed result. Integer.MIN_VALUE, set by the url constructor, means none,
   * and deliver then sends only error messages.
   */
  protected int requestType;

  /**
   * File key for the reply copy made in onRead; null, as the type-only constructors pass, skips
   * the copy.
   */
  private final String url;

  private String payload = null;

  public BaseMoviesDataHandler() {
    this(null, null);
  }

  public BaseMoviesDataHandler(MessageHandler messageHandler, int type) {
    this(messageHandler, null);
    requestType = type;
  }

  public BaseMoviesDataHandler(MessageHandler messageHandler, String url) {
    super(messageHandler);
    requestType = Integer.MIN_VALUE;
    this.url = url;
  }

  public BaseMoviesDataHandler(MessageHandler messageHandler, String url, int type) {
    this(messageHandler, url);
    requestType = type;
  }

  public int getRequestType() {
    return requestType;
  }

  protected Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
    Object r = null;
    // Only a result that UrlFactory.isSuccess accepts is returned. A null parse reports a plain
    // HTTP failure and any other result reports err.width; both cases return null.
    Resolution err = ResponseParser.parseError(in);
    if (UrlFactory.isSuccess(err)) {
      r = err;
    } else if (err == null) {
      MoviesReporter.reportHttpFailure();
    } else {
      MoviesReporter.reportHttpError(err.width);
    }
    return r;
  }

  @Override
  public void onRead(HttpConnection http, InputStream in) {
    InputStream data = null;
    InputStream tee = null;
    InputStream gzip = null;
    OutputStream out = null;
    FileConnection cc = null;
    try {
      // copy the response into the file cache while it is parsed
      if (!cancelled && url != null) {
        try {
          cc = PlatformRegistry.getPlatform().openArchive(url);
          if (cc.exists()) {
            cc.delete();
          }
          out = cc.openOutputStream(0);
          // The tee sits under the gzip wrapper added below, so the file gets the bytes as read
          // from the connection, still compressed. The two-argument TeeInputStream leaves the
          // branch open, so out is closed on its own in finally.
          data = tee = new TeeInputStream(in, out);
        } catch (Exception e) {
          final String msg = "path=" + url + ", fc=" + cc + ", out=" + out + ", tee=" + tee
              + ", src=" + in;
          Logger.error("BaseMoviesDataHandler", "handleHttpData: " + msg, e);
        }
      }
      if (data == null) {
        data = in;
      }

      final Object body;
      if (!cancelled && "gzip".equals(http.getContentEncoding())) {
        gzip = PlatformRegistry.getPlatform().wrapStream(data, http.getContentLength());
        data = gzip;
      }
      // cancelled is checked again before each step, so a cancellation seen between steps skips
      // the parse and the delivery.
      body = cancelled ? null : parseResponse(data);

      if (!cancelled) {
        deliver(body);
      }
    } catch (Exception e) {
      Logger.error("BaseMoviesDataHandler", "handleHttpData: exception", e);
      if (!cancelled) {
        handleError(e);
      }
    } finally {
      IOUtil.closeInputStream(gzip);
      IOUtil.closeInputStream(tee);
      IOUtil.closeOutputStream(out);
      IOUtil.closeConnection(cc);
    }
  }

  @Override
  public void onWrite(HttpConnection http, OutputStream out) {
    try {
      if (payload != null) {
        // getBytes uses the platform default charset; a write failure is only logged.
        out.write(payload.getBytes());
      }
    } catch (IOException e) {
      Logger.error("BaseMoviesDataHandler", "handleHttpData: failed to write data",
          e);
    }
  }

  protected void deliver(Object body) {
    if (messageHandler != null) {
      // With a handler and a null body, the error left by the parser picks the message: width 607
      // sends 67, any other 60, with requestType as argument and this handler attached. Otherwise
      // a body is queued, or broadcast when there is no handler, only if requestType was set.
      final Resolution err = ResponseParser.parseError();
      if (body == null && err != null) {
        enqueue(err.width == 607 ? 67
            : 60, requestType, Integer.MIN_VALUE, err, this);
      } else if (requestType != Integer.MIN_VALUE) {
        enqueue(requestType, Integer.MIN_VALUE, Integer.MIN_VALUE, body, null);
      }
    } else if (requestType != Integer.MIN_VALUE) {
      Message2.broadcastMessage(requestType, Integer.MIN_VALUE, Integer.MIN_VALUE, body, null);
    }

  }

  public void setBody(String body) {
    payload = body;
  }

  @Override
  public void handleData(String cacheUrl, BaseHttpDataSource ds) {
    // A payload set through setBody is written as the request body by onWrite.
    if (payload != null) {
      ds.openForWriteFromStart(cacheUrl, this);
    } else {
      ds.open(cacheUrl, this);
    }
  }

  @Override
  public boolean handleMessage(HttpConnection http) {
    super.handleMessage(http);
    UrlFactory.addClientHeaders(http);
    http.setRequestProperty("Accept-Encoding", "gzip,deflate");
    String options =
        AppProperties.getInstance().getProperty("movie_options", "");

    // The options header is sent only when the movie_options property is non-empty.
    if (options.length() > 0) {
      http.setRequestProperty("X-MSPOT-OPTIONS", options);
    }

    final AppProperties properties = AppProperties.getInstance();

    // The stored client type, written by CompanionInfoTask, is sent as a header and turns
    // setEnabled on only for subno; with none stored the enabled state is left as it was. The
    // billing header is added either way.
    if (properties.getBoolean("enable_mdn_subscription", false)) {
      String clientType =
        PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null);

      if (clientType != null) {
        http.setRequestProperty("X_MSPOT_CLIENTID_TYPE", clientType);
        if ("subno".equals(clientType)) {
          setEnabled( true );
        } else {
          setEnabled( false );
        }
      }

      http.setRequestProperty("X_MSPOT_CARRIER_BILLING", properties.getRequired("billing_method").toLowerCase());
    }

    return true;
  }
}
