package com.lanbedex.android.clientapi.connection;

import android.content.Context;
import android.net.http.HttpResponseCache;

import jme.compat.io.HttpConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections that may be answered from the response cache in the application's cache
 * directory.
 */
public final class AndroidContentChest {
    private static final long CACHE_SIZE = 4L * 1024 * 1024;

    private AndroidContentChest() {
    }

    public static HttpConnection open(String url, Context context) {
        try {
            if (HttpResponseCache.getInstalled() == null) {
                HttpResponseCache.install(new File(context.getCacheDir(), "http"), CACHE_SIZE);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(true);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            return AndroidHttpConnection.wrap(connection);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot open " + url, e);
        }
    }
}
