/*
 * Data handler for the MDN reporting request: handleMessage sets the "X_MSPOT_FLOW_CODE" header to
 * "3" on the given connection and returns true.
 */
package com.lanbedex.android.clientapi.sms;

import jme.compat.io.HttpConnection;

import com.lanbedex.data.handler.ByteArrayDataHandler;

/**
 * MDN flow code callback.
 */
final class SmsFlowCodeCallback extends ByteArrayDataHandler {

    private AndroidSmsReceiver receiver;

    public SmsFlowCodeCallback(AndroidSmsReceiver receiver) {
        super(null);
        this.receiver = receiver;
    }

    @Override
    public final boolean handleMessage(HttpConnection conn) {
        conn.setRequestProperty("X_MSPOT_FLOW_CODE", "3");
        return true;
    }
}
