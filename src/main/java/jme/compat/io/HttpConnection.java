/*
 * Request-and-response HTTP contract. Method and headers are set first, then the status, headers,
 * length, encoding and body are read back. openOutputStream carries a request body.
 */
package jme.compat.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP request and its response. Request properties are set before the request is sent.
 */
public interface HttpConnection extends Connection {
   public void setRequestMethod(String method) throws IOException;

   public void setRequestProperty(String key, String value);

   public String getRequestProperty(String key);

   public int getResponseCode() throws IOException;

   public String getHeaderField(String name) throws IOException;

   public long getContentLength();

   public String getContentEncoding();

   public InputStream openInputStream() throws IOException;

   public OutputStream openOutputStream() throws IOException;
}
