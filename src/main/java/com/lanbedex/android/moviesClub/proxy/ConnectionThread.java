/*
 * Streams one upstream HTTP response body to a local client socket, decrypting each chunk when
 * built with a key and IV, and reopens the upstream with a Range request whenever a transfer stops
 * before the expected length. run takes the starting file offset from the client's Range header
 * and calls transferData repeatedly. transferData fills the shared buffer through readChunk and,
 * for encrypted content, decrypts it into decryptBuffer with a key derived from the 16-byte block
 * position, then writes it to clientStream. After each interrupted pass run builds a "bytes=N-"
 * header from the original start plus the bytes already sent and reconnects through
 * ProxyServerThread.openUpstreamConnection. The socket and the current upstream input are closed
 * in the finally block.
 */
package com.lanbedex.android.moviesClub.proxy;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.encryption.CipherEngine;
import com.lanbedex.encryption.EncryptionException;
import com.lanbedex.util.ByteUtils;
import com.lanbedex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/*******************************************************************************************************************************************************
 * A thread that is started to handle requests to the HTTPS server proxy
 ******************************************************************************************************************************************************/
final class ConnectionThread extends Thread
{
   /**
    * Raw read buffer of 1024000 bytes, allocated once in run and reused across reconnects;
    * readChunk fills it starting at bufSkip.
    */
   private byte[] buffer;

   /**
    * Decrypted output of the same size, allocated lazily by transferData and used as the write
    * source only for encrypted streams.
    */
   private byte[] decryptBuffer;

   private final boolean encrypted;

   /**
    * Base key; each chunk's key is derived from it and the block index through
    * ByteUtils.addWithCarry.
    */
   private final byte[] key;

   private final byte[] iv;

   /**
    * Buffered client stream on which ProxyServerThread has already written the response headers;
    * this thread writes only the body and flushes it.
    */
   private final OutputStream clientStream;

   /**
    * First upstream connection, opened with the client's Range; only its length and input stream
    * are used, and reconnects replace the input rather than this field.
    */
   private final HttpURLConnection connection;

   /**
    * Its closed state ends both the reconnect loop and the data loop, so a client hanging up stops
    * the transfer.
    */
   private final Socket socket;

   private final RequestInfo request;

   /**
    * Kept so each reconnect can reopen the same resource.
    */
   private final URL url;

   /**
    * Instantiates a new connection thread for encrypted content.
    * 
    * @param theSocket the client socket
    * @param theHttpURLConnection the upstream http url connection
    * @param theClientStream the client stream
    * @param theRequest the client request
    * @param file_iv the IV used to decrypt the stream
    * @param file_key the key used to decrypt the stream
    * @param theUrl the upstream url
    */
   public ConnectionThread(final Socket theSocket, final HttpURLConnection theHttpURLConnection, final OutputStream theClientStream, final RequestInfo theRequest, final byte[] file_iv, final byte[] file_key, final URL theUrl)
   {
      Logger.debug("lgdecrypt","Encrytped Constructor!");
      this.socket = theSocket;
      this.connection = theHttpURLConnection;
      this.clientStream = theClientStream;
      this.request = theRequest;
      this.encrypted = true;
      this.key = file_key;
      this.iv = file_iv;
      this.url = theUrl;
   }

   /**
    * Plain-stream variant: key and iv stay null, so transferData never derives keys or allocates
    * decryptBuffer.
    */
   public ConnectionThread(final Socket theSocket, final HttpURLConnection theHttpURLConnection, final OutputStream theClientStream, final RequestInfo theRequest, final URL theUrl)
   {
      Logger.debug("lgdecrypt","UnEncrypted Constructor!");
      this.socket = theSocket;
      this.connection = theHttpURLConnection;
      this.clientStream = theClientStream;
      this.url = theUrl;
     
      this.request = theRequest;
      this.encrypted = false;
      this.iv = null;
      this.key = null;
   }

   /**
    * Streams the server response through to the client, reopening the upstream connection with a range request
    * when the transfer is interrupted.
    * 
    * @see java.lang.Thread#run()
    */
   @Override
   public final void run()
   {

      try
      {
         Logger.debug("lgerror", "Start Thread!" + request.rangeHeader + " hash" + hashCode());
         final Socket socket = this.socket;
         InputStream httpInput = null;


         try
         {
            // This is the length of the requested range, not of the whole file; -1 when unknown,
            // which turns off the length checks because transferData only stops on length when the
            // remaining count is above zero.
            int contentLength = connection.getContentLength();
            Logger.debug("lgerror", "ContentLength:" + contentLength);
            httpInput = connection.getInputStream();

            // Absolute file position of the first byte sent, e.g. "bytes=5000-" gives 5000;
            // decryption needs it to line up with 16-byte blocks.
            int startOffset = 0;
            if (request != null)
            {              
               if (request.rangeHeader != null){
                  startOffset = parseRangeStart(request.rangeHeader);
                  Logger.debug("lgdecrypt","Parse Start Offset it (" + startOffset + ")");
               }
            }
            
            if (httpInput != null)
            {
               int bytesProcessed = 0;
               if(buffer == null)
                  buffer = new byte[1024000];
               while (!socket.isClosed())
               {
                  try
                  {
                     // Passes the absolute position and the remaining count, e.g. start 5000, 3000
                     // already sent, length 10000 gives position 8000 and 7000 remaining.
                     bytesProcessed += transferData(httpInput, startOffset + bytesProcessed, contentLength - bytesProcessed);
                  }
                  catch (final SocketTimeoutException e)
                  {
                     // A timeout is only logged; control falls through to the completion check and
                     // then to a reconnect.
                     Logger.error("lgdebug", e.toString());
                     e.printStackTrace();
                  }

                  // Finishing within one byte of the length or losing the client ends streaming;
                  // any other return is treated as a dropped upstream.
                  if ((contentLength >= 0 && (bytesProcessed >= contentLength - 1)) || socket.isClosed())
                  {
                     Logger.error("lgdebug", "socket was closed or all data was sent");
                     break;
                  }

                  Logger.debug("lgdebug", "trying to recover from disconnect");
                  try
                  {
                     // The old stream is closed before a replacement is opened, so only one
                     // upstream input is held at a time.
                     httpInput.close();
                  }
                  catch (final IOException e)
                  {
                     Logger.error("lgerror", e.toString());
                     e.printStackTrace();
                  }
                  String rangeHeader = request.rangeHeader;
                  if (rangeHeader != null)
                  {
                     // Built from the original start, e.g. "bytes=5000-" with 3000 bytes sent
                     // becomes "bytes=8000-"; an explicit end in the original header is not
                     // carried over.
                     final int parsedStart = parseRangeStart(rangeHeader);

                     StringBuffer buf = new StringBuffer();
                     buf.append("bytes=");
                     buf.append(Integer.toString(parsedStart + bytesProcessed));
                     buf.append("-");
                     String oldHeader = rangeHeader;
                     rangeHeader = buf.toString();
                     Logger.debug("lgerror", "OldHeader:" + oldHeader);
                     Logger.debug("lgerror", "BytesProcessed:" + bytesProcessed);
                     Logger.debug("lgerror", "ParsedStart:" + parsedStart);
                     Logger.debug("lgerror", "NewHeader:" + rangeHeader);
                  }
                  else
                  {
                     // Without a client range the resume point is just the byte count, e.g. 4096
                     // sent gives "bytes=4096-".
                     StringBuffer buf = new StringBuffer();
                     buf.append("bytes=");
                     buf.append(bytesProcessed);
                     buf.append("-");
                     rangeHeader = buf.toString();
                  }

                  final HttpURLConnection new_connection;
                  // The new response's length is not read, so contentLength from the first
                  // response still bounds the transfer; an IOException here leaves the loop
                  // through the outer catch.
                  new_connection = ProxyServerThread.openUpstreamConnection(rangeHeader, url);
                  httpInput = new_connection.getInputStream();
               }
            }
            Logger.debug("lgdebug", "Flush the Socket");
            // The BufferedOutputStream may still hold the last bytes; they must reach the client
            // before the socket is closed below.
            clientStream.flush();

            Logger.debug("ConnectionThread", "finished");

            Logger.debug("lgdebug", "finished wrote 0/" + contentLength);

         }
         catch (final IOException e)
         {
            Logger.error("lgerror", e);
            Logger.error("ConnectionThread", e);
         }
         finally
         {
            // Closes whichever input is current, which after a reconnect is the latest one.
            if (httpInput != null)
            {
               try
               {
                  httpInput.close();
               }
               catch (final IOException e)
               {
                  Logger.error("ConnectionThread", "closing http", e);
               }
            }

            // This thread owns the client socket once started, so closing it here ends the
            // client's response.
            if (socket != null && !socket.isClosed())
            {
               try
               {
                  socket.close();
               }
               catch (final IOException e)
               {
                  Logger.error("ConnectionThread", "closing socket", e);
               }
            }
         }

      }
      catch (Exception e)
      {
         Logger.error("lgerror", e);
      }

   }

   /**
    * Transfers data from the input stream to the client stream, decrypting it first for encrypted content
    */
   private int transferData(final InputStream in, final int startOffset, final int contentLength) throws IOException
   {
      Logger.debug("lgdebug", "dataloop:start");
      // Returns the number of bytes written in this pass; the loop ends on end of stream, a final
      // short read, a closed socket or reaching the remaining count.
      int ivSkip = 0; //How much we need to skip bytes in the iv and keys.
      int keyStep = 0; //How far the key advances after each decrypted buffer
      int bufSkip = 0; //How much we skip in the buffer from last read
      byte[] key_to_read = null;
      int chunkSize = 1024000;

      int bytesProcessed = 0;

      if(encrypted){
         Logger.debug("lgdecrypt","Encrypted Data Loop Init SO:" + startOffset);

         //Mod the offset by 16 to determine how much overlap we have in bytes
         int overlap = startOffset % 16; // Get the byte overlap
         ivSkip = startOffset / 16; //How much of the key to skip to line up our stream

         for(int x = 0; x < overlap; x++){ //Loop through the overlap amount
            buffer[x] = 0; //Set the buffer of the "Overlap" amount to zeros
         }

         // The starting key corresponds to the first block, here block 312 of the stream.
         key_to_read = ByteUtils.addWithCarry(key, ivSkip);
         // 1024000 / 16 = 64000 blocks, the key advance for one full buffer.
         keyStep = 64000; // 16-byte blocks in a full buffer
         bufSkip = overlap;
         // The first read is shortened by the overlap so it still ends at the end of the
         // 1024000-byte buffer.
         chunkSize -= overlap;
      }

      int bytesRead = 0;
      byte[] to_write = buffer;
      if (encrypted){
         if(decryptBuffer == null)
            decryptBuffer = new byte[1024000];

         to_write = decryptBuffer;
      }

      boolean fail_read = false;

      //Loop Parameters Done, let's move on
      while ((bytesRead = readChunk(in, buffer, bufSkip, chunkSize)) != -1)
      {
         // Checked after each read so a client that has gone away stops further writes.
         if(socket.isClosed())
            break;

         if(encrypted){
            // Decryption runs before the negative-count check, on the buffer contents including
            // the zero padding at the front.
            decryptChunk(buffer, decryptBuffer, iv, key_to_read);
            key_to_read = ByteUtils.addWithCarry(key_to_read, keyStep);
         }

         // Decodes readChunk's end marker: -(n + 1) means n bytes arrived before the stream ended,
         // e.g. -101 gives 100, and this chunk is the last one.
         if(bytesRead < -1){
            Logger.debug("lgerror","Negative Bytes Read, Ending Loop!");
            bytesRead = -bytesRead - 1;
            fail_read = true;

         }

         // Starting at bufSkip keeps the overlap padding from being sent, so the client gets
         // exactly the bytes from startOffset on.
         clientStream.write(to_write, bufSkip, bytesRead);
         bytesProcessed += bytesRead;

         if((contentLength > 0 && (bytesProcessed >= (contentLength - 1))) || fail_read == true){
            Logger.debug("lgerror","Content Length Reached ending ConnectionThreadRun");
            break;
         }

         // Only the first chunk is offset; later reads fill the whole buffer from index 0.
         if(bufSkip != 0){
            bufSkip = 0;
            chunkSize = 1024000;
         }
      }
      Logger.debug("lgdebug", "dataloop:end");
      return bytesProcessed;
   }

   /**
    * Fills the buffer from the stream; a negative count -(n + 1) means the stream ended after n bytes.
    */
   private static int readChunk(final InputStream in, final byte buffer[], final int skip, final int chunkSize)
   {
      // Accumulates reads until the buffer area is full or the stream ends; returns the count, -1
      // for an empty end or an IOException, or -(n + 1) for an end after n bytes.
      int offset = 0;

      while (true)
      {

         try
         {
            final int bytesRead = in.read(buffer, offset + skip, (chunkSize - offset));

            // The fullness test uses the offset from before this read; once the area is full the
            // next call asks for zero bytes, gets 0, and this branch returns the count.
            if (bytesRead == -1 || offset + skip >= buffer.length)
            {
               if (offset == 0)
               {
                  return bytesRead;
               }
               else if (bytesRead == -1)
               {
                  // Encodes a partial final chunk so the caller can tell it apart from a full one.
                  offset = -offset - 1;
               }
               break;
            }
            else if (offset == 0 || bytesRead != -1)
            {
               offset += bytesRead;
            }

         }
         catch (final IOException e)
         {
            Logger.error("lgerror", e);
            e.printStackTrace();
            // Read timeouts land here too, and the -1 tells the caller the stream ended, so bytes
            // already read in this call are not written.
            return -1;
         }
      }
      return offset;
   }

   /**
    * Returns the number between '=' (or a space, or index 0) and the first '-', e.g. "bytes=5000-"
    * gives 5000; no '-' past index 0 gives 0, and "bytes=-500" parses an empty string, which is
    * logged and also gives 0.
    */
   private int parseRangeStart(final String rangeHeader)
   {

      try
      {
         final int start = 0;

         final int minus = rangeHeader.indexOf('-');

         int eqIndex = rangeHeader.indexOf('=');

         if (eqIndex < 0)
         {
            eqIndex = rangeHeader.indexOf(' ');
            if (eqIndex < 0)
            {
               eqIndex = 0;
            }
         }

         if (minus > 0)
         { // Check that we have a - in the range Header
            final String rangeStart = rangeHeader.substring(eqIndex + 1, minus);
            return Integer.parseInt(rangeStart);
         }
         else
         {
            return start;
         }
      }
      catch (final Exception e)
      {
         Logger.error("lgdebug", e);
         return 0;
      }

   }
   
   /**
    * Decrypts a buffer with the platform cipher engine.
    */
   private static int decryptChunk(final byte[] in, final byte[] out,
                                   final byte[] iv, final byte[] key_to_read)
                                   {
      // The engine is fetched from the platform registry on every chunk.
      final CipherEngine cipherEngine = PlatformRegistry.getPlatform().getStats();
      int procSize = -1;
      try
      {
         // Decrypts the whole input buffer into out with the IV and the chunk key; on an
         // EncryptionException -1 is returned and out keeps its previous contents.
         procSize = cipherEngine.process(1, 2, 1,
                                         iv, key_to_read, in, out);
         Logger.debug("ConnectionThread", "Processed " + procSize);
      }
      catch (final EncryptionException ex)
      {
         Logger.error("ConnectionThread", ex);
      }
      return procSize;
                                   }
}
