/*
 * Wraps Android's Base64 decoding so the result lands in the caller's array, with length recording
 * how many of its bytes are valid.
 */
package com.lanbedex.android.moviesClub.util;

import android.util.Base64;

/**
 * Base-64 decoder writing into the buffer it is given.
 */
final class Decoder extends DecodedBuffer {
    private final int flags;

    Decoder(int flags, byte[] output) {
        this.flags = flags;
        this.bytes = output;
    }

    /**
     * Decodes len bytes of input from offset; false when the input is not base-64.
     */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        // The whole range is decoded in one call and finish is never consulted; malformed input
        // leaves bytes and length as they were.
        try {
            byte[] out = Base64.decode(input, offset, len, flags);
            System.arraycopy(out, 0, bytes, 0, out.length);
            length = out.length;
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
