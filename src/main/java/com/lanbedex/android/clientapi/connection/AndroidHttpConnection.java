/*
 * Adapts an HttpURLConnection to the HttpConnection interface, mostly by direct delegation.
 * Instances come only from wrap, since the constructor is private.
 */
package com.lanbedex.android.clientapi.connection;

import jme.compat.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * HttpConnection over the platform's HttpURLConnection.
 */
public final class AndroidHttpConnection implements HttpConnection {
    private final HttpURLConnection connection;

    private AndroidHttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public static HttpConnection wrap(HttpURLConnection connection) {
        return new AndroidHttpConnection(connection);
    }

    @Override
    public final void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
        // Output is enabled only for an exact, case-sensitive "POST" and turned off for every
        // other method. Like the method itself, it must be set before the connection is made.
        connection.setDoOutput("POST".equals(method));
    }

    @Override
    public final void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public final String getRequestProperty(String key) {
        return connection.getRequestProperty(key);
    }

    @Override
    public final int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public final String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public final long getContentLength() {
        // HttpURLConnection reports an int, -1 when the length is unknown, widened to long here.
        return connection.getContentLength();
    }

    @Override
    public final String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        // HttpURLConnection throws an IOException here for error status codes instead of returning
        // the error body.
        return connection.getInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public final void close() {
        connection.disconnect();
    }
}
