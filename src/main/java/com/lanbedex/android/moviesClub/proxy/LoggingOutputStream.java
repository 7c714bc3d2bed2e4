/*
 * Wraps a client output stream so the header bytes written through it are also logged when debug
 * logging is on. Writes pass through unchanged; the text collects in lineBuffer until a write ends
 * with CRLF, then the collected line is logged and cleared.
 */
package com.lanbedex.android.moviesClub.proxy;

import com.lanbedex.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

final class LoggingOutputStream
{
   private final OutputStream output;

   /**
    * Needed because a header name, its value and its CRLF come in separate writes; bytes are
    * decoded with the platform default charset.
    */
   private final StringBuffer lineBuffer = new StringBuffer();

   /**
    * Initializes the Logging OutputStreamProxy with an OutputStreamProxy to wrap
    * 
    * @param anOutputStream The OutputStreamProxy to wrap
    */
   public LoggingOutputStream(final OutputStream anOutputStream)
   {
      this.output = anOutputStream;
   }

   /**
    * Writes a byte array out to the wrapped OutputStreamProxy
    * 
    * @param aBytes the byte array to write
    * @throws IOException
    */
   public final void write(final byte[] aBytes) throws IOException
   {
      if (Logger.isDebugEnabled())
      {
         final String line = new String(aBytes);

         lineBuffer.append(line);
         if (line.endsWith("\r\n"))
         {
            Logger.debug("OutputStreamProxy", lineBuffer.toString());
            lineBuffer.delete(0, lineBuffer.length());
         }
      }

      this.output.write(aBytes);
   }

}
