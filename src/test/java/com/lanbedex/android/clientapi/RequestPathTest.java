/*
 * End-to-end test of the request path against an in-process HTTP server. Each test sends a URL
 * through DataManager.accessData with a handler whose reply arrives as a Message2. It then checks
 * the message code and that delivery happened on the main looper thread. One test follows a
 * redirect and checks the stored server id; the other drives each failure kind in turn.
 */
package com.lanbedex.android.clientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.lanbedex.data.handler.ByteArrayDataHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.data.handler.DataSourceFactory;
import com.lanbedex.data.handler.DataUnavailableException;
import com.lanbedex.data.handler.HttpResponseException;
import com.lanbedex.data.handler.RetryLimitException;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.PrefUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Requests through DataManager, WorkerThread, HttpDataSource and AndroidHttpConnection against a
 * local server, with the platform set up by the application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NativeApplication.class)
public class RequestPathTest {
   private HttpServer server;
   private String base;
   /**
    * Written on the server's thread and read on the test thread, hence volatile.
    */
   private volatile String sentModel;
   /**
    * Set by the target handler. It stays null until a reply arrives, and the waiting loop in
    * request polls it.
    */
   private Message2 received;
   private Thread deliveredOn;

   @Before
   public void startServer() throws IOException {
      // Port 0 lets the system pick a free port; base is built from the port actually bound.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            sentModel = ex.getRequestHeaders().getFirst("X_MSPOT_MODEL");
            // /moved answers 302 pointing at /data, /missing answers 404, and every other path
            // answers 200. Each reply has a body naming its path, e.g. "body of /data".
            int status = path.equals("/moved") ? 302 : path.equals("/missing") ? 404 : 200;
            if (status == 302) {
               ex.getResponseHeaders().add("Location", base + "/data");
            }
            // Every reply carries this id header, which the redirect test expects to find saved in
            // the mSpot preferences.
            ex.getResponseHeaders().add("X_MSPOT_ID", "server-id-7");
            byte[] body = ("body of " + path).getBytes();
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
         }
      });
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      // Sets the connection limits and starts the request workers before any test sends a request.
      DataSourceFactory.getInstance().setMaxConnections(0, 2);
      DataManager.startWorkers();
   }

   @After
   public void stopServer() {
      server.stop(0);
   }

   /**
    * Sends one request and waits for the target to see its reply, failing after 15 seconds.
    * failInRead makes the body reader throw, which produces the generic failure code.
    */
   private Message2 request(String url, final boolean failInRead) {
      received = null;
      MessageHandler target = new MessageHandler() {
         public void handleMessage(Message2 message) {
            received = message;
            deliveredOn = Thread.currentThread();
         }
      };
      // onFinished hands the body that was read to the target as message 100, with the byte array
      // as obj1.
      ByteArrayDataHandler handler = new ByteArrayDataHandler(target) {
         @Override
         public void onRead(jme.compat.io.HttpConnection c, java.io.InputStream in) {
            if (failInRead) {
               throw new IllegalStateException("unreadable reply");
            }
            super.onRead(c, in);
         }

         @Override
         public void onFinished() {
            enqueue(100, getBody(), this);
         }
      };
      DataManager.accessData(url, handler, false);
      long end = System.currentTimeMillis() + 15000;
      // Replies are posted to the main looper, which Robolectric runs only when told to idle, so
      // the loop keeps idling it while the worker thread does the request.
      while (received == null && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.yield();
      }
      assertNotNull("no reply for " + url, received);
      // Delivery must happen on the main looper thread, not on the worker's.
      assertSame(Looper.getMainLooper().getThread(), deliveredOn);
      return received;
   }

   @Test
   public void redirectIsFollowedAndTheReplyReachesTheHandlerOnTheMainLooper() {
      // No id is stored before the first request, so the id read afterwards must come from this
      // reply.
      assertNull(PrefUtil.getStringPreference("mSpot", "mSpotID", null));
      Message2 reply = request(base + "/moved", false);
      assertEquals(100, reply.what);
      // The body is that of /data, which shows the 302 was followed rather than handed back.
      assertEquals("body of /data", new String((byte[]) reply.obj1));
      // The model header was present on the last request the server saw, the redirected one.
      assertNotNull(sentModel);
      assertEquals("server-id-7", PrefUtil.getStringPreference("mSpot", "mSpotID", null));
   }

   @Test
   public void failuresArriveAsCodesOneToFour() throws IOException {
      // Binding and then closing a socket yields a port with nothing listening, so connecting to
      // it is refused and the request ends with code 1.
      ServerSocket closed = new ServerSocket(0);
      int closedPort = closed.getLocalPort();
      closed.close();
      Message2 retry = request("http://127.0.0.1:" + closedPort + "/x", false);
      assertEquals(1, retry.what);
      assertTrue(retry.obj1 instanceof RetryLimitException);

      Message2 http = request(base + "/missing", false);
      assertEquals(2, http.what);
      assertEquals(404, ((HttpResponseException) http.obj1).getStatusCode());

      // The server answers normally; the failure is thrown from onRead instead and arrives as code
      // 4.
      Message2 other = request(base + "/data", true);
      assertEquals(4, other.what);

      TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.TELEPHONY_SERVICE);
      // With the phone type set to CDMA, the next request fails as data unavailable with code 3,
      // even though the server is working.
      shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
      Message2 offline = request(base + "/data", false);
      assertEquals(3, offline.what);
      assertTrue(offline.obj1 instanceof DataUnavailableException);
   }
}
