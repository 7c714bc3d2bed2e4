/*
 * A Connection that can also be written through an OutputStream; closing goes through
 * Connection.close.
 */
package compat.microedition.io.file;

import jme.compat.io.Connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file that a download is copied into.
 */
public interface FileSink extends Connection {
   public OutputStream openOutputStream() throws IOException;
}
