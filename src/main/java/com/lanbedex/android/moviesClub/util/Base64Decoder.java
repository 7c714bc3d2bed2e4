/*
 * Decodes base-64 bytes with a Decoder into a buffer of input.length*3/4 bytes and returns that
 * buffer if it is completely filled, otherwise a trimmed copy. It throws IllegalArgumentException
 * when decoding fails.
 */
package com.lanbedex.android.moviesClub.util;

/**
 * Base64的解码器
 * 
 * 
 */
public class Base64Decoder {

	private Base64Decoder() {
		// impossible to instantiate Base64
	}

	/**
	 * The noop argument is never read.
	 */
	public static byte[] decode(byte[] input, int noop) {
		Decoder decoder = new Decoder(0, new byte[input.length * 3 / 4]);

		if (!decoder.process(input, 0, input.length, true)) {
			throw new IllegalArgumentException("bad base-64");
		}

		if (decoder.length == decoder.bytes.length) {
			return decoder.bytes;
		} else {
			byte[] tmp = new byte[decoder.length];
			System.arraycopy(decoder.bytes, 0, tmp, 0, decoder.length);
			return tmp;
		}
	}

}
