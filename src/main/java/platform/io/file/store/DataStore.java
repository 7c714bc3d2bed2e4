/*
 * Byte store in private storage, read and written as streams; exists tells whether anything has
 * been stored yet.
 */
package platform.io.file.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A named store of bytes in the application's private storage.
 */
public interface DataStore {
   public boolean exists();

   /**
    * The stored bytes; the stream supports reset() back to its start.
    */
   public InputStream openInput() throws IOException;

   public OutputStream openOutput() throws IOException;
}
