/*
 * Sends a fixed text body with a request: handleData runs the base handling, then opens the URI
 * from the start with this handler, whose onWrite writes the body in the platform's default
 * charset.
 */
package com.lanbedex.data.handler;

import jme.compat.io.HttpConnection;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

public final class PostDataHandler extends MspotDataHandler {
	private final String postBody;

	public PostDataHandler(MessageHandler notify,String payload) {
		super(notify);
		postBody = payload;
	}

	@Override
	public final void onWrite(HttpConnection connection,OutputStream out) {
		try {
			out.write(postBody.getBytes());
		} catch (IOException e) {
			Logger.error("PostDataHandler", "handleHttpData: failed to write data", e);
		}
	}

	@Override
	public final void handleData(String uri,BaseHttpDataSource dataSource) {
		super.handleData(uri,dataSource);
		dataSource.openFromStart(uri, this);
	}
}
