/*
 * Tests decryption and reconnecting together, against a local upstream that serves a fixed random
 * stream by byte range and breaks off its first transfer. The expected plaintext is the whole
 * stream decrypted from its start with the same key and counter. To match it, the proxy must
 * advance the counter to the requested offset, then carry on after the reconnect without losing or
 * repeating a byte.
 */
package com.lanbedex.android.moviesClub.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbedex.android.moviesClub.proxy.ProxyServerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The proxy reconnects where an upstream transfer broke off, and decrypts an encrypted stream (AES/CTR). */
@RunWith(RobolectricTestRunner.class)
public class ProxyRulesTest {
    /**
     * Refilled from a fixed seed on each upstream() call, so the bytes are the same in every run.
     */
    static final byte[] STREAM = new byte[1500000];
    /**
     * Holds the Range header of every upstream request in arrival order. It is copy-on-write
     * because the serving thread adds to it while the test thread reads it.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();

    /** An upstream with Range support whose first transfer breaks off after 1 100 000 bytes. */
    ServerSocket upstream() throws Exception {
        new Random(7).nextBytes(STREAM);
        ServerSocket server = new ServerSocket(0);
        Thread serving = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        String line, range = "bytes=0-";
                        // Reads headers up to the blank line that ends them. A request without a
                        // Range header is treated as bytes=0-.
                        while (!(line = in.readLine()).isEmpty()) {
                            if (line.startsWith("Range: ")) range = line.substring(7);
                        }
                        ranges.add(range);
                        // Only the start of an open range is parsed: "bytes=1000-" gives 1000.
                        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (STREAM.length - 1) + "/" + STREAM.length
                                + "\r\nContent-Length: " + (STREAM.length - from) + "\r\nContent-Type: video/mp4\r\nConnection: close\r\n\r\n")
                                .getBytes(StandardCharsets.ISO_8859_1));
                        // The first connection stops at byte 1 100 000 and closes, so a request
                        // for bytes=1000- gets 1 099 000 bytes. Every later connection sends to
                        // the end of the stream.
                        out.write(STREAM, from, (ranges.size() == 1 ? 1100000 : STREAM.length) - from);
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        // Daemon, so this loop cannot keep the JVM alive. It ends only when accept throws after
        // the test closes the server.
        serving.setDaemon(true);
        serving.start();
        return server;
    }

    @Test
    public void anEncryptedStreamIsDecryptedFromAnUnalignedOffsetAcrossAReconnect() throws Exception {
        byte[] key = "sixteen byte key".getBytes(StandardCharsets.US_ASCII);
        byte[] counter = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xf0};
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        try (ServerSocket server = upstream()) {
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            byte[] plain = aes.doFinal(STREAM);
            ProxyServerThread proxy = new ProxyServerThread();
            proxy.setDaemon(true);
            proxy.start();
            proxy.setStreamSource("42", "http://127.0.0.1:" + server.getLocalPort() + "/movie", true, key, counter);

            // 1000 is not a multiple of the 16-byte AES block (1000 = 62 × 16 + 8), so the proxy
            // must start 8 bytes into block 62 of the key stream.
            String[] answer = ProxyTest.ask(URI.create(proxy.getProxyUrl()), "GET", "/42", "bytes=1000-");
            // The length covers the whole rest, 1 500 000 - 1000 = 1 499 000, although the first
            // upstream connection delivers only 1 099 000 bytes of it.
            assertTrue(answer[0], answer[0].contains("Content-Length: 1499000\r\n"));
            // The second upstream request starts exactly where the broken transfer stopped.
            assertEquals(List.of("bytes=1000-", "bytes=1100000-"), ranges);
            assertArrayEquals(Arrays.copyOfRange(plain, 1000, plain.length), answer[1].getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
