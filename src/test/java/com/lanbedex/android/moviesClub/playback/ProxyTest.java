/*
 * Starts a trailer so that the player's source is the local proxy's address, and fetches the same
 * trailer straight from the fake service for comparison. It then sends raw HTTP requests to the
 * proxy through ask. These cover a whole GET, an open range, a HEAD, a range form the proxy
 * refuses, and a path with no stream behind it.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.AppDriver;
import com.lanbedex.android.moviesClub.att.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: the local proxy serves the player's requests from the stream's upstream link. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /** One request as a media player sends it; the whole answer, headers and body, till the proxy closes. */
    static String[] ask(URI proxy, String method, String path, String range) throws Exception {
        try (Socket socket = new Socket(proxy.getHost(), proxy.getPort())) {
            // A read that hangs for 5 s throws instead of blocking the test forever.
            socket.setSoTimeout(5000);
            socket.getOutputStream().write((method + " " + path + " HTTP/1.1\r\nHost: localhost\r\n"
                    + (range == null ? "" : "Range: " + range + "\r\n") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Reads until the proxy closes the connection, so each answer is complete only because
            // the proxy closes after every request.
            socket.getInputStream().transferTo(answer);
            // ISO-8859-1 maps every byte to one char and back, so the body survives as a String
            // and getBytes with the same charset restores it exactly.
            String text = answer.toString(StandardCharsets.ISO_8859_1);
            int end = text.indexOf("\r\n\r\n");
            // With no blank line after the headers, everything counts as headers and the body is
            // empty. An empty answer gives two empty strings.
            int body = end < 0 ? text.length() : end + 4;
            return new String[] {text.substring(0, body), text.substring(body)};
        }
    }

    @Test
    public void theProxyServesThePlayersRangesFromTheUpstreamLink() throws Exception {
        AppDriver.agreedToTerms("1980-5-7 00:00:00");
        Playback.media(90000);
        AppDriver app = new AppDriver().launch().tapRow("Iron Valley").click(R.id.details_trailer_button);
        Playback.surface(app.top());
        URI proxy = URI.create(Playback.shadow().getSourceUri().toString());
        byte[] upstream;
        try (InputStream in = new URL("http://127.0.0.1:18080/stream.php?id=509&q=trailer").openStream()) {
            upstream = in.readAllBytes();
        }

        String[] whole = ask(proxy, "GET", proxy.getPath(), null);
        assertTrue(whole[0], whole[0].startsWith("HTTP/1.1 200 OK\r\n") && whole[0].contains("Content-Length: 262144\r\n"));
        assertArrayEquals(upstream, whole[1].getBytes(StandardCharsets.ISO_8859_1));

        String[] rest = ask(proxy, "GET", proxy.getPath(), "bytes=100000-");
        // 262 144 - 100 000 = 162 144 bytes, and the last byte is 262 143.
        assertTrue(rest[0], rest[0].startsWith("HTTP/1.1 206 Partial Content\r\n")
                && rest[0].contains("Content-Range: bytes 100000-262143/262144\r\n") && rest[0].contains("Content-Length: 162144\r\n"));
        assertArrayEquals(Arrays.copyOfRange(upstream, 100000, upstream.length), rest[1].getBytes(StandardCharsets.ISO_8859_1));

        String[] head = ask(proxy, "HEAD", proxy.getPath(), null);
        assertTrue(head[0], head[0].contains("Content-Length: 262144\r\n"));
        assertEquals("", head[1]);
        // a suffix range it does not serve ends that request alone: the next one is served
        ask(proxy, "GET", proxy.getPath(), "bytes=-1000");
        assertTrue(ask(proxy, "GET", proxy.getPath(), "bytes=100000-")[0].startsWith("HTTP/1.1 206 Partial Content\r\n"));
        // A path with no registered stream gets no answer at all, only a closed connection.
        assertEquals("", ask(proxy, "GET", "/12345", null)[0]);
    }
}
