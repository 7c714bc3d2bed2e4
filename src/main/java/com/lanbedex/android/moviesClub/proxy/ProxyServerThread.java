/*
 * Runs a loopback HTTP server on a free port that serves one configured media stream, adding
 * session, version and device headers to the upstream request. run accepts one client connection
 * at a time, reads the request line and Range header, drops anything not matching the configured
 * content id, opens the upstream connection and writes response headers to the client. It then
 * hands socket, connection and stream to a ConnectionThread for the body and returns to accept. A
 * repeat request for the same path gets headers built from the cached length and type instead of
 * the upstream response. setStreamSource must have been called before requests are served, and a
 * new source applies from the next accepted connection.
 */
package com.lanbedex.android.moviesClub.proxy;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.Tokenizer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/*******************************************************************************************************************************************************
 * A thread that services a single TCP socket that serves HTTP requests to clients with the
 * appropriate authorization headers included
 ******************************************************************************************************************************************************/
public final class ProxyServerThread extends Thread
{

   private boolean enabled;

   /**
    * Passed to each ConnectionThread only while encrypted is true.
    */
   private byte[] key = null;

   private byte[] iv = null;

   /**
    * Content id; a request path, without its leading slash, must equal it exactly.
    */
   private String requestPath;

   private String upstreamUrl;

   /**
    * Bound to localhost port 0, so the operating system picks the port and only local clients can
    * connect.
    */
   private ServerSocket serverSocket;

   private boolean encrypted;

   private int localPort;

   /**
    * Includes the trailing space so the status code and text can be written directly after it.
    */
   private static final byte[] HTTP_VERSION = "HTTP/1.1 ".getBytes();

   private static final byte[] CRLF = "\r\n".getBytes();

   private static final byte[] ACCEPT_RANGES_HEADER = "Accept-Ranges: bytes\r\n".getBytes();

   private static final byte[] CONTENT_LENGTH_HEADER = "Content-Length: ".getBytes();

   private static final byte[] CONTENT_RANGE_HEADER = "Content-Range: ".getBytes();

   private static final byte[] CONTENT_TYPE_HEADER = "Content-Type: ".getBytes();

   /**
    * Every response closes its connection, so each client request comes on a new socket, matching
    * the one-request-per-accept loop.
    */
   private static final byte[] CONNECTION_CLOSE_HEADER = "Connection: close\r\n".getBytes();

   /**
    * Instantiates a new http server proxy thread bound to a free local port.
    */
   public ProxyServerThread()
   {
      super();

      try
      {
         serverSocket = new ServerSocket();
         serverSocket.bind(new InetSocketAddress(InetAddress.getByName("localhost"), 0));
         localPort = serverSocket.getLocalPort();
         encrypted = false;
         Logger.debug("lgdebug","Constructor");
      }
      catch (final IOException e)
      {
         Logger.error("HttpsServerProxyThread", "constructor", e);
      }
   }

   /**
    * Same parsing as ConnectionThread's version, but a NumberFormatException propagates; run
    * catches it and closes the socket. Example: the Content-Range "bytes 5000-99999/100000" has no
    * '=', so parsing starts after the space and gives 5000.
    */
   private int parseRangeStart(final String rangeHeader)
   {
      if ((rangeHeader == null) || (rangeHeader.length() == 0))
      {
         return 0;
      }

      int eqIndex = rangeHeader.indexOf('=');

      if (eqIndex < 0)
      {
         eqIndex = rangeHeader.indexOf(' ');
         if (eqIndex < 0)
         {
            eqIndex = 0;
         }
      }

      final int minus = rangeHeader.indexOf('-');
      if (minus <= 0)
      {
         return 0;
      }
      else
      {
         final String rangeStart = rangeHeader.substring(eqIndex + 1, minus);
         return Integer.parseInt(rangeStart);
      }

   }

   /**
    * Open a HTTP connection to the server for a specific byte range
    * 
    * @param aRangeHeader the byte range to open the connection for
    * @param theUrl the url of the stream
    * @return the HTTP connection
    * @throws IOException
    */
   static HttpURLConnection openUpstreamConnection(final String aRangeHeader, final URL theUrl) throws IOException
   {
      Logger.debug("lgdebug", "Creating HTTP Connection RH:" + aRangeHeader);
      final HttpURLConnection connection = (HttpURLConnection) theUrl.openConnection();
      // With a one-second read timeout a stalled upstream ends the current ConnectionThread pass
      // quickly and leads to a ranged reconnect.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(1000);

      // Apply range bytes header to download only the requested portion of the media file
      if (aRangeHeader != null)
      {
         // The client's range value is forwarded unchanged, e.g. "bytes=5000-".
         connection.setRequestProperty("Range", aRangeHeader);
      }

      // Each header is added only when its value is non-empty.
      String temp = MspotDataHandler.getUserAgent();
      if (temp != null && temp.length() > 0)
      {
         connection.setRequestProperty("User-Agent", temp);
      }

      temp = MspotDataHandler.getVersion();
      if (temp != null && temp.length() > 0)
      {
         connection.setRequestProperty("X_MSPOT_VER", temp);
      }

      temp = MspotDataHandler.getOsVersion();
      if (temp != null && temp.length() > 0)
      {
         connection.setRequestProperty("X_MSPOT_OS_VER", temp);
      }
      String property = AppProperties.getInstance().getRequired("cobrand");
      if (property != null && property.length() > 0)
      {
         connection.setRequestProperty("X-MSPOT_COBRAND", property);
      }
      
      property = AppProperties.getInstance().getRequired("partner_id");
      if (property != null && property.length() > 0)
      {
         connection.setRequestProperty("X-MSPOT_PARTNERID", property);
      }

      temp = MspotDataHandler.getSession();
      if (temp != null && temp.length() > 0)
      {
         connection.setRequestProperty("X_MSPOT_SESSION", temp);
      }

      // Token derived from the device id; it is sent only as a request header and not logged here.
      final String secret = TokenEncryptor.getInstance().getPrimaryToken(PlatformRegistry.getPlatform().getDeviceId2());
      if (secret != null && secret.length() > 0)
      {
         connection.setRequestProperty("X-MSPOT_SECRET", secret);
      }

      // Returned unconnected; the request is sent on the first getResponseCode or getInputStream
      // call.
      return connection;
   }

   /**
    * Returns the base proxy url to which the requested file name should be appended to gain access to the content.
    * 
    * @return the base proxy url
    */
   public final String getProxyUrl()
   {
      // The client appends the content id to this base, and that path must match requestPath for
      // the request to be served.
      return "http://localhost:" + localPort + "/";
   }

   /**
    * Set the source for the streaming.
    * 
    * @param contentId the contentId that the browser should use
    * @param streamUrl the streamUrl of the stream
    * @param file_encrypted If true, decrypt the stream
    * @param file_iv The IV to use in Decryption of the Stream
    * @param file_key Key to decrypt the stream.
    */
   public final void setStreamSource(final String contentId, final String streamUrl, final boolean file_encrypted, final byte[] file_iv, final byte[] file_key)
   {
      // Connections already handed to a ConnectionThread keep the key, IV and URL they were given.
      upstreamUrl = streamUrl;
      requestPath = contentId;

      iv = file_iv;
      key = file_key;
      encrypted = file_encrypted;


      if(encrypted)
         Logger.debug("lgdebug","Setting URL Pair for Encrypted Content");

   }

   /**
    * Sets the enabled flag of this proxy
    * 
    * @param enableIt true to enable this proxy
    */
   public final void setEnabled(final boolean enableIt)
   {
      this.enabled = enableIt;
   }

   /**
    * Listens for HTTP Requests, and parses their headers sending them up to the upstream server
    * and then sending the response back down to the client.
    * 
    * 
    * @see java.lang.Thread#run()
    */
   @Override
   public final void run()
   {

      // Declared outside the loop so the catch block can close the socket currently being handled.
      Socket socket = null;
      // Its path decides whether the next request gets cached headers instead of upstream ones.
      RequestInfo previousRequest = null;

      URL url;

      HttpURLConnection connection;

      // Set by the live branch before previousRequest is first set, so it is never null when the
      // cached branch reads it.
      ResponseHeaders currentHeader = null;

      for (;;)
      {

         try
         {

            // Blocks for the next client; because the body is streamed on a worker thread, the
            // loop returns here as soon as headers are sent.
            socket = serverSocket.accept();

            Logger.debug("lgdebug", "Open Socket");

            RequestInfo request = new RequestInfo();

            // Note: We only handle GET and HEAD commands here.
            final InputStream inputstream = socket.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
            String line;
            String getLine = null;
            while ((line = reader.readLine()) != null)
            {
               Logger.debug("HttpsServerProxyThread", line);

               // Only GET and HEAD lines are kept; any other method leaves getLine null and the
               // socket is closed.
               if (line.startsWith("GET") || line.startsWith("HEAD"))
               {
                  getLine = line;
               }
               // "Range: bytes=5000-" stores "bytes=5000-", everything after the first space; the
               // match is case-sensitive.
               if (line.startsWith("Range"))
               {
                  final int idx = line.indexOf(' ');
                  request.rangeHeader = line.substring(idx + 1);
               }
               // The blank line ends the headers; a request body is never read.
               if (line.length() == 0)
               {
                  break;
               }
            }

            if (getLine == null)
            {
               Logger.error("HttpsServerProxyThread", "Unable to find GET");
               request = null;
            }
            else
            {
               // "GET /abc HTTP/1.1" yields method "GET" and path "abc" once the leading slash is
               // removed.
               final Tokenizer tk = new Tokenizer(getLine);
               final String head = tk.nextToken();
               final String path = tk.nextToken();
               if (path.startsWith("/") == false)
               {
                  Logger.error("HttpsServerProxyThread", "Unable to parse GET");
                  request = null;
               }
               else
               {
                  request.path = path.substring(1);
                  request.method = head;
               }
            }

            if (request == null)
            {
               if (socket != null && !socket.isClosed())
               {
                  try
                  {
                     socket.close();
                  }
                  catch (final IOException e)
                  {
                     Logger.error("HttpsServerProxyThread", "closing socket", e);
                  }
               }
               continue;
            }

            Logger.debug("lgerror", "Initial RangeHeader:" + request.rangeHeader);

            // If no stream source is set, just close the socket
            if (request == null || requestPath == null || upstreamUrl == null)
            {

               if (socket != null && !socket.isClosed())
               {
                  try
                  {
                     socket.close();
                  }
                  catch (final IOException e)
                  {
                     Logger.error("HttpsServerProxyThread", "closing socket", e);
                  }
               }
               continue;
            }

            // Otherwise confirm that the requested content is the current one being managed by this proxy
            if (!request.path.equals(requestPath) && socket != null && !socket.isClosed())
            {
               try
               {
                  socket.close();
               }
               catch (final IOException e)
               {
                  Logger.error("HttpsServerProxyThread", "closing socket", e);
               }
               continue;
            }

            // Shared by the header writes below and the worker that streams the body.
            final OutputStream clientStream = new BufferedOutputStream(socket.getOutputStream(), 1024000);

            if (upstreamUrl == null || upstreamUrl.length() <= 0)
            {
               if (socket != null && !socket.isClosed())
               {
                  try
                  {
                     socket.close();
                  }
                  catch (final IOException e)
                  {
                     Logger.error("HttpsServerProxyThread", "closing socket", e);
                  }
               }
               continue;
            }

            // A malformed URL throws an IOException, which the catch below handles by closing the
            // socket.
            url = new URL(upstreamUrl);
            // Opened with the client's range so the upstream body starts at the requested
            // position.
            connection = openUpstreamConnection(request.rangeHeader, url);

            boolean sendCached = false;
            // Same path as the last request: headers are built from currentHeader without asking
            // the upstream for its status, though the new connection is still handed to the
            // worker.
            if (previousRequest != null)
            {
               sendCached = previousRequest.path.compareTo(request.path) == 0;
            }

            if (sendCached)
            {
               final LoggingOutputStream out = new LoggingOutputStream(clientStream);

               out.write(HTTP_VERSION);

               if (request.rangeHeader != null && request.rangeHeader.length() > 0)
               {
                  out.write("206 Partial Content".getBytes());
               }
               else
               {
                  out.write("200 OK".getBytes());
               }

               out.write(CRLF);

               out.write(ACCEPT_RANGES_HEADER);

               int contentLength = currentHeader.contentLength;
               String contentRange = null;

               if (request.rangeHeader != null && request.rangeHeader.length() > 0)
               {
                  // Trace with cached length 100000: "bytes=5000-" has its '-' last, so rangeEnd
                  // becomes 99999, giving "bytes 5000-99999/100000" and Content-Length 95000;
                  // "bytes=0-1023" gives Content-Length 1024.
                  final int rangeStart = parseRangeStart(request.rangeHeader);

                  final String rangeHeader = request.rangeHeader;
                  int rangeEnd;
                  if (rangeHeader != null && rangeHeader.length() != 0)
                  {
                     final int minus = rangeHeader.indexOf('-');
                     if (minus > 0 && minus < rangeHeader.length() - 1)
                     {
                        rangeEnd = Integer.parseInt(rangeHeader.substring(minus + 1));
                     }
                     else
                     {
                        rangeEnd = 0;
                     }
                  }
                  else
                  {
                     rangeEnd = 0;
                  }

                  // An open ended range runs up to the cached content length
                  if (rangeEnd == 0)
                  {
                     rangeEnd = currentHeader.contentLength - 1;
                  }

                  contentRange = "bytes " + rangeStart + "-" + rangeEnd + "/" + currentHeader.contentLength;

                  out.write(CONTENT_RANGE_HEADER);
                  out.write(contentRange.getBytes());
                  out.write(CRLF);

                  contentLength = rangeEnd - rangeStart + 1;
               }

               // Without a range the cached full length is sent, and a negative length omits the
               // header.
               if (contentLength >= 0)
               {
                  out.write(CONTENT_LENGTH_HEADER);
                  out.write(("" + contentLength).getBytes());
                  out.write(CRLF);
               }

               if (currentHeader.contentType != null)
               {
                  out.write(CONTENT_TYPE_HEADER);
                  out.write(currentHeader.contentType.getBytes());
                  out.write(CRLF);
               }

               out.write(CONNECTION_CLOSE_HEADER);
               out.write(CRLF);

               // Headers must reach the client before the worker starts writing the body to the
               // same stream.
               clientStream.flush();

               Logger.debug("HttpsServerProxyThread", "sent cached HTTP header values");
            }
            else
            {
               final LoggingOutputStream out = new LoggingOutputStream(clientStream);

               final ResponseHeaders header = new ResponseHeaders();

               // This call sends the upstream request; a non-2xx status throws an IOException, and
               // the catch below closes the client socket.
               final int responseCode = connection.getResponseCode();
               final String responseMessage = connection.getResponseMessage();
               if (responseCode < 200 || responseCode >= 300)
               {
                  throw new IOException("Remote seb server returned response code " + responseCode);
               }

               final int contentLength = connection.getContentLength();
               final String contentType = connection.getHeaderField("Content-Type");
               final String contentRange = connection.getHeaderField("Content-Range");

               // Echoes the upstream status, e.g. "206 Partial Content" for a ranged request.
               final String rspLine = responseCode + " " + responseMessage;

               out.write(HTTP_VERSION);
               out.write(rspLine.getBytes());
               out.write(CRLF);

               out.write(ACCEPT_RANGES_HEADER);

               if (contentLength >= 0)
               {
                  out.write(CONTENT_LENGTH_HEADER);
                  out.write(("" + contentLength).getBytes());
                  out.write(CRLF);
               }

               if (contentRange != null)
               {
                  out.write(CONTENT_RANGE_HEADER);
                  out.write(("" + contentRange).getBytes());
                  out.write(CRLF);
               }

               if (contentType != null)
               {
                  out.write(CONTENT_TYPE_HEADER);
                  out.write(contentType.getBytes());
                  out.write(CRLF);
               }

               out.write(CONNECTION_CLOSE_HEADER);
               out.write(CRLF);

               clientStream.flush();

               // Stores the full-file length: a 95000-byte response with Content-Range "bytes
               // 5000-99999/100000" gives 95000 + 5000 = 100000; with no Content-Range the start
               // is 0 and the response length stands.
               header.contentLength = connection.getContentLength() + parseRangeStart(contentRange);
               header.contentType = connection.getHeaderField("Content-Type");

               currentHeader = header;

               Logger.debug("HttpsServerProxyThread", "sent live HTTP header values");
            }

            // Start a separate thread to handle downloading the data while
            // making it available at the same time to the client

            previousRequest = request;

            // HEAD gets headers only, so the socket and the unused upstream connection are closed
            // here.
            if (!request.method.equals("HEAD"))
            {
               ConnectionThread worker;
               if(encrypted)
                  worker = new ConnectionThread(socket, connection, clientStream, request, iv, key, url);
               else
                  worker = new ConnectionThread(socket, connection, clientStream, request, url);

               // The worker now owns the socket and client stream; this loop does not write to
               // them again.
               worker.start();

            }
            else
            {
               socket.close();
               connection.disconnect();
            }
         }
         catch (final IOException | NumberFormatException e)
         {
            // A bad request, bad Range or upstream failure only drops this client; the accept loop
            // keeps running.
            Logger.error("HttpsServerProxyThread", e);

            if (socket != null && !socket.isClosed())
            {
               try
               {
                  socket.close();
               }
               catch (final IOException ex)
               {
                  Logger.error("HttpsServerProxyThread", "closing socket", ex);
               }
            }
         }

      }

   }

}
