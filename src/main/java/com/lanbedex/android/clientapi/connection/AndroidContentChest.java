/*
 * Opens a URL through the registered platform after making sure an HTTP response cache is
 * installed, so HttpURLConnection requests can be answered from it.
 */
package com.lanbedex.android.clientapi.connection;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.lanbedex.app.base.PlatformRegistry;

import jme.compat.io.HttpConnection;

import java.io.File;
import java.io.IOException;

/**
 * Opens HTTP connections that may be answered from the response cache in the application's cache
 * directory.
 */
public final class AndroidContentChest {
    /**
     * 4 × 1024 × 1024 = 4194304 bytes, the upper size of the cache.
     */
    private static final long CACHE_SIZE = 4L * 1024 * 1024;

    private AndroidContentChest() {
    }

    public static HttpConnection open(String url, Context context) {
        try {
            if (HttpResponseCache.getInstalled() == null) {
                HttpResponseCache.install(new File(context.getCacheDir(), "http"), CACHE_SIZE);
            }
            // Also catches the IOException openResource rethrows unchecked.
            return PlatformRegistry.getPlatform().openResource(url);
        } catch (IOException e) {
            // Failures surface unchecked, with the URL in the message and the IOException as the
            // cause.
            throw new IllegalArgumentException("cannot open " + url, e);
        }
    }
}
