package com.lanbedex.data.handler;

import com.lanbedex.app.base.Platform;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import jme.compat.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DataSource for handling data from HTTP.
 */
public final class HttpDataSource extends BaseHttpDataSource {

  public HttpDataSource() {
    protocol = 0;
  }

  @Override
  public final void open(String uri, DataHandler handler) {
    openInternal(uri, handler, 0L, 0, true);
  }

  @Override
  public final void openAt(String uri, DataHandler handler, long offset) {
    // Operation 1 sends a POST and never reads a response body.
    openInternal(uri, handler, offset, 1, true);
  }

  @Override
  public final void openForWrite(String uri, DataHandler handler, long offset) {
    openInternal(uri, handler, offset, 2, true);
  }

  /**
   * Opens a {@link HttpConnection} for the specified uri and lets the handler process it,
   * following redirects and retrying on failures.
   *
   * @param uri       The uri of the source
   * @param handler   The DataHandler that receives the connection and its streams
   * @param offset    The write offset, must be 0 for write operations
   * @param operation 0 reads, 1 writes, 2 writes and reads
   * @param recurse   Not used
   */
  private void openInternal(String uri, DataHandler handler, long offset, int operation, boolean recurse) {
    // Any handler passed in must be a MspotDataHandler, or this cast throws before the network
    // check runs.
    MspotDataHandler dataHandler = (MspotDataHandler) handler;
    Platform platform = PlatformRegistry.getPlatform();
    // With neither network up, no connection is opened and the handler fails straight away.
    if (!platform.getStore().isConnected() && !platform.getStore().awaitConnection()) {
      dataHandler.failWithError(new DataUnavailableException("Data connection is not available."));
      return;
    }
    OutputStream outputStream = null;
    InputStream inputStream = null;
    IOException lastIoError = null;
    Exception lastError = null;
    boolean validResponse = false;
    int retryCount = 0;
    int redirectCount = 0;
    while (true) {
      // A retry budget of three attempts: retryCount goes 0, 1, 2, then 3 stops the loop.
      int tries = retryCount + 1;
      if (retryCount > 2) {
        lastError = lastIoError;
        validResponse = false;
        break;
      }
      HttpConnection connection = null;
      try {
        // Get the connection matching the data handler's state.
        if (dataHandler.isEnabled()) {
          connection = platform.openStorage(uri);
        } else if (dataHandler.isFinished()) {
          connection = platform.openCache(uri);
        } else {
          connection = platform.openResource(uri);
        }
        boolean accepted = handler.accepts(connection);
        // This is checked after accepts() and before any output is written.
        if (handler.cancelled) {
          // handler cancelled, no need for data handling or retry
          lastError = lastIoError;
          validResponse = false;
          break;
        }
        // An IllegalArgumentException from here is caught as a RuntimeException below and fails
        // without a retry.
        if (accepted && (operation == 1 || operation == 2)) {
          if (offset != 0L) {
            throw new IllegalArgumentException("HttpDataSource.open(): invalid write offset: " + offset);
          }
          connection.setRequestMethod("POST");
          outputStream = connection.openOutputStream();
          handler.handleOutput(connection, outputStream);
        }

        // HTTP Response
        final int response;
        try {
          response = connection.getResponseCode();
        } catch (IOException ioException) {
          // The exact class name is compared, so subclasses are not matched; the exception is
          // still retried below.
          if (ioException.getClass().getName().equals("java.net.ConnectException")) {
            Logger.error("DataHandler", "handleDataSourceUnavailableError:", ioException);
          }
          throw ioException;
        }
        // Counts against the budget with no delay, and is recorded as the last I/O error.
        if (response == -1) {
          // this means either HTTP response is not readable or server
          // has abortively dropped the connection, so retry
          Logger.info("HttpDataSource", "open: received -1 response code, making retry for: " + uri);
          lastIoError = new IOException("HTTP response code -1");
          retryCount = tries;
          continue;
        }
        // Only 301 and 302 are followed, up to 20 times. After that, or with no Location header,
        // they fall through as errors.
        if ((response == 302 || response == 301) && redirectCount < 20) {
          String redirUrl = connection.getHeaderField("Location");
          if (redirUrl != null) {
            // update location and re-open from start
            ++redirectCount;
            // Each new location gets the full retry budget.
            retryCount = 0;
            uri = redirUrl;
            continue;
          }
        }
        if (response != 200) {
          String responseBody = null;
          try {
            inputStream = connection.openInputStream();
            // Only as much of the body as available() reports is read; when it reports 0 the body
            // stays null.
            int available = inputStream.available();
            if (available > 0) {
              byte[] byteBuffer = new byte[available];
              inputStream.read(byteBuffer);
              responseBody = new String(byteBuffer);
            }
          } catch (IOException ignored) {
            // ignore, will send no response body
          }
          HttpResponseException httpResponseException = new HttpResponseException(response, responseBody);
          Logger.error("HttpDataSource", "open: HttpDataSourceException, status = " + response + ", responseBody = " + responseBody);
          // As an IOException this is retried with the 1.5 s delay, and it is reported unwrapped
          // once the budget runs out.
          if (response == 403) {
            // forbidden is retried like any other I/O failure
            throw httpResponseException;
          }
          // Any other non-200 code fails at once without a retry.
          lastError = httpResponseException;
          validResponse = false;
        } else if (accepted) {
          switch (operation) {
            case 0:
            case 2:
              inputStream = connection.openInputStream();
              handler.handleInput(connection, inputStream);
              validResponse = true;
              break;
            case 1:
              // no need to read data, it was written in the previous step
              validResponse = true;
              break;
            default:
              validResponse = false;
              break;
          }
          lastError = lastIoError;
        } else {
          lastError = lastIoError;
          validResponse = false;
        }
        break;
      } catch (DataException retryRequest) {
        // the handler requested a retry
        Logger.info("HttpDataSource", "open: retry requested for: " + uri);
        // DataException from the handler calls means retry at the URL the handler returns.
        uri = handler.getUri();
        if (uri == null) {
          Logger.error("HttpDataSource", "open: handler returned null url, ignoring retry request");
          lastError = lastIoError;
          validResponse = false;
          break;
        }
        // A temporary request resets the count, so temporary retries never use up the budget.
        if (retryRequest.isTemporary()) {
          tries = 0;
        }
        if (tries < 2) {
          try {
            // The wait is at least 1.5 s; for example, 500 ms becomes 1500 and 4000 stays 4000.
            Thread.sleep(Math.max(1500L, retryRequest.getRetryDelay()));
          } catch (InterruptedException interrupted) {
            lastError = lastIoError;
            validResponse = false;
            break;
          }
        } else {
          Logger.info("HttpDataSource", "open: exhausted retry budget, ignoring retry request");
        }
        // The retry still goes ahead, only without a delay.
        retryCount = tries;
        continue;
      } catch (IOException ioException) {
        lastIoError = ioException;
        Logger.error("HttpDataSource", "open: tries=" + tries + " uri=" + uri + " handler=" + handler + " op=" + operation, ioException);
        // A host that cannot be resolved is not retried.
        if (ioException.getClass().getName().equals("java.net.UnknownHostException")) {
          lastError = ioException;
          validResponse = false;
          break;
        }
        try {
          Thread.sleep(1500L);
        } catch (InterruptedException interrupted) {
          lastError = ioException;
          validResponse = false;
          break;
        }
        retryCount = tries;
        continue;
      } catch (RuntimeException runtime) {
        Logger.error("HttpDataSource", "open: ", runtime);
        lastError = runtime;
        validResponse = false;
        break;
      } finally {
        // The stream variables live outside the loop, so these helpers can receive null or a
        // stream closed on an earlier attempt.
        IOUtil.closeInputStream(inputStream);
        IOUtil.closeOutputStream(outputStream);
        IOUtil.closeConnection(connection);
      }
    }
    if (validResponse) {
      // no error, signal handler for completion
      handler.onFinished();
      return;
    }
    // A cancelled handler gets neither onFinished nor a failure.
    if (!handler.cancelled) {
      // Any IOException except HttpResponseException is wrapped; other errors are passed through
      // as they are.
      if (!(lastError instanceof HttpResponseException) && lastError instanceof IOException) {
        // max retry limit reached
        dataHandler.failWithError(new RetryLimitException("Max HTTP retry count exceeded", (IOException) lastError));
        return;
      }
      dataHandler.failWithError(lastError);
    }
  }
}
