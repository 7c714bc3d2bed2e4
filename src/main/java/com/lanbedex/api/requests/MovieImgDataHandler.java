/*
 * Downloads cover-art bytes, decodes them into a bitmap and delivers it with the request id and
 * cache key through enqueue. The body can be copied to a file while it is read. The decoded image
 * can also be stored in the app registry under the cache key. A static counter shared by every
 * instance rises in handleData and falls in onFinished or handleError.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.ByteArrayDataHandler;
import org.apache.commons.io.input.TeeInputStream;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.club.text.MoviesAppBase;
import jme.compat.io.HttpConnection;
import compat.microedition.io.file.FileSink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MovieImgDataHandler extends ByteArrayDataHandler
{
    // Shared across instances: the image requests started and not yet finished.
    private static volatile int pendingCount;
    private final boolean cacheEnabled;
    /**
     * Used as the registry key and passed with the result to enqueue.
     */
    private final String cacheKey;
    private final int requestId;
    private final String teePath;

    static {
        MovieImgDataHandler.pendingCount = 0;
    }

    public MovieImgDataHandler(MessageHandler handler, int requestId,
            String cacheKey, boolean cacheEnabled, String teePath) {
        super(handler);
        this.requestId = requestId;
        this.cacheKey = cacheKey;
        this.cacheEnabled = cacheEnabled;
        this.teePath = teePath;
    }

    @Override
    public final void onRead(HttpConnection connection, InputStream body) {
        // With no teePath, or when that file cannot be opened, the body is read directly. Otherwise
        // it is copied to that file while being read.
        if (teePath == null) {
            super.onRead(connection, body);
            return;
        }
        FileSink sink = null;
        try {
            sink = PlatformRegistry.getPlatform().openSink(teePath);
            OutputStream out = sink.openOutputStream();
            super.onRead(connection, new TeeInputStream(body, out));
        } catch (IOException e) {
            Logger.error("MovieImgDataHandler",
                    "handleHttpData: Failed to create TeeInputStream for "
                            + teePath, e);
            super.onRead(connection, body);
        } finally {
            // The sink is closed once reading ends, whether the tee was used or the fallback read
            // ran.
            IOUtil.closeConnection(sink);
        }
    }

    @Override
    public final void handleError(Exception error) {
        MovieImgDataHandler.pendingCount--;
        // A cancelled request still lowers the counter but delivers nothing.
        if (this.cancelled) {
            return;
        }
        Logger.error("MovieImgDataHandler", "handleError: Received error.",
                error);
        // Failure is delivered under the same request id as a null image with a null cache key.
        enqueue(this.requestId, null, null);
    }

    @Override
    public final void handleData(String url, BaseHttpDataSource dataSource) {
        MovieImgDataHandler.pendingCount++;
        super.handleData(url, dataSource);
    }

    @Override
    public final void onFinished() {
        MovieImgDataHandler.pendingCount--;
        if (this.cancelled) {
            return;
        }
        byte[] body = getBody();
        if (Logger.isDebugEnabled()) {
            Logger.debug("MovieImgDataHandler",
                    "handleFinish: Fetched cover art.");
        }
        Object image = null;
        if (body != null) {
            // With no body, image stays null, and that null is still cached (when enabled) and
            // delivered.
            image = PlatformRegistry.getPlatform().createBitmap(body, 0,
                    body.length);
        }
        if (this.cacheEnabled) {
            // Caching happens before enqueue, so the registry already holds the image when the
            // result is delivered.
            MoviesAppBase.getInstance2().getRegistry()
                    .put(this.cacheKey, image);
        }
        enqueue(this.requestId, image, this.cacheKey);
    }
}
