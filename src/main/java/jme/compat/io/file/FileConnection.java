/*
 * File access as a Connection: existence and readability checks, reading, writing from a byte
 * offset, and deletion.
 */
package jme.compat.io.file;

import jme.compat.io.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file on the device.
 */
public interface FileConnection extends Connection {
   public boolean exists();

   public boolean canRead();

   public InputStream openInputStream() throws IOException;

   /**
    * offset is the byte position where writing begins.
    */
   public OutputStream openOutputStream(long offset) throws IOException;

   public void delete() throws IOException;
}
