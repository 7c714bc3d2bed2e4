/*
 * Downloads a response body into memory. handleData records the URI and opens it through the data
 * source, which calls back onRead with the open connection and stream. onRead reads exactly the
 * declared Content-Length when there is one, otherwise falls back to IOUtil.readBytes, and keeps
 * the bytes for getBody.
 */
package com.lanbedex.data.handler;

import jme.compat.io.HttpConnection;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayDataHandler extends MspotDataHandler {
/**
 * The data in a byte array.
 */
	private byte[] body;

	/**
	 * The URI the data was fetched from.
	 */
	private String uri;
	private String contentEncoding = null;
	/**
	 * Creates a new data handler.
	 *
	 */
	public ByteArrayDataHandler(MessageHandler notify) {
		super(notify);
	}

	@Override
	public void onRead(HttpConnection connection, InputStream in) {
		try {
			contentEncoding = connection.getHeaderField("Content-Encoding");
			long contentLength = connection.getContentLength();
			int maxChunkSize = -1;
			if (contentLength <= 0
			&&   maxChunkSize > 0) {
				contentLength = maxChunkSize;
			}
			byte[] buffer;		
			if (contentLength > 0) {
				buffer = readBody(in, contentLength);
			} else {
				buffer = IOUtil.readBytes(in,1500);
			}
			// An IOException skips this assignment, so getBody keeps its earlier value, which is
			// null before the first successful read.
			body = buffer;
		} catch (IOException e) {
			Logger.error("ByteArrayDataHandler", "handleHttpData: unexpected IO exception", e);
		}
	}

	/**
	 * Loops until exactly length bytes are read, at most 4096 per read; for length 10000 that is
	 * at least three reads (4096, 4096, 1808). A stream that ends early throws EOFException
	 * instead of returning a short array.
	 */
	private static byte[] readBody(InputStream in, long length) throws IOException {
		if (length > Integer.MAX_VALUE) {
			throw new IOException("Content-Length too large: " + length);
		}
		byte[] chunk = new byte[4096];
		ByteArrayOutputStream out = new ByteArrayOutputStream((int)Math.min(length, chunk.length));
		long remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, (int)Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public void handleData(String uri,BaseHttpDataSource dataSource) {
		this.uri = uri;
		dataSource.open(uri, this);
		super.handleData(uri,dataSource);
	}

	/**
	 * Returns the data downloaded by this handler.
	 */
	public final byte[] getBody() {
		return body;
	}

	@Override
	public final String getUri() {
		return uri;
	}
}
