/*
 * Holds one poster request open on a local HTTP server until a second poster is asked for, then
 * releases it and checks that both callbacks ran. A CountDownLatch is the only link between the
 * test thread and the server's handler thread.
 */
package com.lanbedex.android.moviesClub;

import static org.junit.Assert.assertEquals;

import com.lanbedex.club.text.MoviesAppBase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A poster asked for while another is still loading arrives once that one is done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterQueueTest {
    @Test
    public void aPosterRequestedDuringAnotherIsNotLost() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        AppDriver app = new AppDriver().launch();
        byte[] png = Files.readAllBytes(Path.of("stubs/data/img/m501.png"));
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to this server blocks on the latch, so the first poster load stays in
        // progress while the second one is queued.
        slow.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        slow.start();
        List<Object> arrived = new ArrayList<>();
        String slowUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png?f=1";
        // Each callback records the message's obj2, which is expected to carry the key given as
        // the second argument.
        MoviesAppBase.getInstance2().getRegistry().getOrLoad(slowUrl, "queued-slow", m -> arrived.add(m.obj2), 36);
        // The pause gives the loader time to start the slow request, so the second request arrives
        // while the first is still in flight.
        Thread.sleep(300);
        MoviesAppBase.getInstance2().getRegistry().getOrLoad("http://127.0.0.1:18080/img.php?f=m502.png",
                "queued-next", m -> arrived.add(m.obj2), 36);
        app.settle();
        // Opening the latch lets the handler send the image. The loop then settles up to ten
        // times, stopping early once both callbacks have run.
        release.countDown();
        for (int i = 0; i < 10 && arrived.size() < 2; i++) {
            app.settle();
        }
        // stop(0) closes the server without waiting for exchanges to finish.
        slow.stop(0);
        // The keys are compared as sets, so arrival order does not matter; a lost request leaves
        // its key missing.
        assertEquals(Set.of("queued-slow", "queued-next"), Set.copyOf(arrived));
    }
}
