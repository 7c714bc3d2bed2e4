/*
 * Holds the buffers and read positions for turning a byte stream into characters; the constructor
 * sets only the input and an 8192-byte buffer, leaving the reader and the decode buffer null.
 */
package app.collect;

import java.io.InputStream;
import java.io.Reader;

final class CharStream {
    Reader reader;
    char[] charBuffer = new char[1024];
    int bufferPos = 0;
    int bufferLen = 0;
    InputStream input;
    byte[] byteBuffer;
    char[] decodeBuffer;

    public CharStream(InputStream inputStream) {
        input = inputStream;
        byteBuffer = new byte[8192];
    }
}
