package com.lanbedex.util;

import jme.compat.io.Connection;
import com.lanbedex.app.base.Platform;
import com.lanbedex.app.base.PlatformRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for Input/Output operations. 
 */
public abstract class IOUtil {
    /**
     * Resolved once when the class loads, so every call shares the same Platform.
     */
    private static final Platform services;
    
    static {
        services = PlatformRegistry.getPlatform();
    }
    
    /**
     * Read bytes from input stream, until buffer is filled, or end of stream
     * is reached.
     */
    public static final int readFully(InputStream in, byte[] b)
        throws IOException {
        
        // Returns the number of bytes stored, which is less than b.length only if the stream ends
        // first, and 0 for an empty stream.
        int offset = 0, bytesRead = 0, count = b.length;
        
        if (count == 0) {
            return 0;    // empty buffer: nothing to do
        }
            
        do {
            bytesRead = in.read(b, offset, count - offset);
            // Once the buffer is full, the next read asks for zero bytes, which returns 0 under
            // the InputStream contract, and this check then returns. A -1 from EOF is never added
            // to offset.
            if (bytesRead < 0 || offset >= count) {
                // EOF reached or buffer already full: return
                return offset;
            }
            offset += bytesRead;    
        } while (true);
    }
    
    /**
     * This is a convenience method for closing a connection.
     * 
     * @param    conn    the connection to close
     */ 
    public static final void closeConnection(Connection conn) {
        // Null is accepted so callers can close in a finally block without checking first.
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ioe) {
                // A failed close is logged and swallowed, never rethrown.
                Logger.error("IOUtil", "close: error closing connection", ioe);
            }
        }
    }
    
    /**
     * This is a convenience method for closing a stream.
     * 
     * @param    is    the stream to close
     */
    public static final void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ioe) {
                Logger.error("IOUtil", "close: error closing input stream",
                    ioe);
            }
        }
    }
    
    /**
     * This is a convenience method for closing a stream.
     * 
     * @param    os    the stream to close
     */
    public static final void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException ioe) {
                Logger.error("IOUtil", "close: error closing output stream",
                    ioe);
            }
        }
    }
    
    /**
     * Read all bytes from a stream until end of stream, using a read
     * buffer of the given size.
     * 
     * @param is Stream to read from
     * @param size Size of the read buffer
     * @return Buffer that was read in. An empty array if size is 0,
     *         null if no bytes were read in.
     * @throws IOException
     */
    public static final byte[] readBytes(InputStream is, int size)
        throws IOException {

        byte[] readBuf;
        // Size 0 returns an empty array without reading. A negative size makes the allocation
        // throw NegativeArraySizeException.
        if (size != 0) {
            readBuf = new byte[size];
        } else {
            readBuf = new byte[0];
            return readBuf;
        }

        byte[] textBuf = null;
        byte[] tmp = null;
        int nRead = 0;
        
        nRead = is.read(readBuf);
        // Reads until -1. Zero-byte reads add nothing.
        while (nRead >= 0) {
            if (nRead > 0) {
                if (textBuf != null) {
                    // Grow the current buffer by the bytes read
                    tmp = new byte[textBuf.length + nRead];
                    System.arraycopy(textBuf, 0, tmp, 0, textBuf.length);
                    System.arraycopy(readBuf, 0, tmp, textBuf.length, nRead);
                    textBuf = tmp;
                } else {
                    // Create new byte array equal to the bytes read
                    tmp = new byte[nRead];
                    System.arraycopy(readBuf, 0, tmp, 0, nRead);
                    textBuf = tmp;
                }
            }
            nRead = is.read(readBuf);
        }

        // Null when the stream is already at EOF on the first read.
        return textBuf;
    }
}
