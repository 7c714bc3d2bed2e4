/*
 * Cache entry as a Connection. Callers use isFresh and getTime to decide whether to read it
 * through openStream, evict it or discard it.
 */
package store.io.file.cache;

import jme.compat.io.Connection;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry of the response cache.
 */
public interface CachedFile extends Connection {
   /**
    * True when the entry holds a complete, readable response.
    */
   public boolean isFresh();

   /**
    * The time the entry was written, in milliseconds.
    */
   public long getTime();

   /**
    * Drops an entry that is too old.
    */
   public void evict();

   /**
    * Drops an entry that cannot be used.
    */
   public void discard();

   public InputStream openStream() throws IOException;
}
