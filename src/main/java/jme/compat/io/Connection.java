/*
 * Base of the connection types; close is the only operation they all share.
 */
package jme.compat.io;

import java.io.IOException;

/**
 * A connection to a network or file resource.
 */
public interface Connection {
   public void close() throws IOException;
}
