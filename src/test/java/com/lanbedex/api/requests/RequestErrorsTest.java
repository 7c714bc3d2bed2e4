package com.lanbedex.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbedex.app.model.Resolution;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An application error in a reply reaches the requester as message 60, a lapsed session as 67,
 * and a success under the request's own type.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest {
    private Message2 received;

    private Message2 request(String url, int type) throws Exception {
        received = null;
        BaseMoviesDataHandler handler = new BaseMoviesDataHandler(new MessageHandler() {
            public void handleMessage(Message2 message) {
                received = message;
            }
        }, type);
        DataManager.accessData(url, handler, false);
        for (int i = 0; i < 500 && received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(received);
        if (received.what == 60 || received.what == 67) {
            assertSame(handler, received.obj2);
            assertEquals(type, received.arg1);
        }
        return received;
    }

    @Test
    public void repliesMapToMessages() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String code = ex.getRequestURI().getQuery();
            byte[] body = ("<error>" + code + ", Reason " + code + "</error>").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/x.php?";
        try {
            Message2 ok = request(base + "200", 52);
            assertEquals(52, ok.what);
            assertEquals(200, ((Resolution) ok.obj1).width);
            Message2 refused = request(base + "611", 52);
            assertEquals(60, refused.what);
            assertEquals("Reason 611", ((Resolution) refused.obj1).label);
            assertEquals(67, request(base + "607", 41).what);
        } finally {
            server.stop(0);
        }
    }
}
