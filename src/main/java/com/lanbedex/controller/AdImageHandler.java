/*
 * Downloads one banner ad image for MovieFilteredListController. handleData passes this handler,
 * with the URL, to the data source's open call. onRead reads the response stream into a byte
 * buffer that grows as needed, decodes the bytes through the platform's createBitmap, and posts
 * message 38 to the controller with adPosition as the first argument and the bitmap as the object.
 * Errors are only logged, so when a read fails or the image is too large the controller gets
 * nothing for that slot.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.util.Logger;

import jme.compat.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;

final class AdImageHandler extends MspotDataHandler {

    private MovieFilteredListController controller;
    /**
     * Slot index sent back as arg1 of message 38, so the bitmap can be matched to the ad that
     * asked for it.
     */
    private final int adPosition;

    public AdImageHandler(MovieFilteredListController controller, MessageHandler messageHandler, int adPosition) {
        super(messageHandler);
        this.controller = controller;
        this.adPosition = adPosition;
    }

    @Override
    public final void onRead(HttpConnection httpConnection, InputStream inputStream) {
        int total = 0;
        try {
            // read the whole image, doubling the buffer up to the size limit
            byte[] buffer = new byte[32768];
            int read = 0;
            while (!cancelled && read >= 0) {
                total += read;
                // The buffer counts as full once total reaches its length. It doubles from 32768
                // to 65536, 131072 and 262144, and the next doubling (524288) is over the cap. So
                // only streams shorter than 262144 bytes get decoded.
                if (total >= buffer.length) {
                    if (buffer.length*2 > 262144) {
                        Logger.warn("MovieFilteredListController", "handleHttpData: banner ad image too big, skipping");
                        return;
                    }

                    byte[] array = new byte[buffer.length*2];
                    System.arraycopy(buffer, 0, array, 0, total);
                    buffer = array;
                }
                // Reads into the free tail of the buffer. The count is added to total on the next
                // pass, and a return of -1 at end of stream ends the loop.
                read = inputStream.read(buffer, total, buffer.length - total);
            }
            Object image = PlatformRegistry.getPlatform().createBitmap(buffer, 0, total);
	    controller.postMessage(38, adPosition, 0, image, null);
        }
        catch(IOException e) {
            Logger.error("MovieFilteredListController", "handleHttpData: error reading Ad Image", e);
        }
	catch(Exception e) {
            Logger.error("MovieFilteredListController", "handleHttpData: error making request for Ad Image", e);
        }
    }

    @Override
    public final void handleError(Exception error) {
        Logger.error("MovieFilteredListController", "handleError", error);
    }

    @Override
    public final void handleData(String url, BaseHttpDataSource dataSource) {
        dataSource.open(url, this);
    }
}
