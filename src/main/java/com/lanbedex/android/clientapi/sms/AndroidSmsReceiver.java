/*
 * Handles an incoming SMS once while the app state is enabled and "enable_mdn_subscription" is on.
 * It joins the message bodies, requests "mdn_reporting_url" through DataManager with an
 * SmsFlowCodeCallback, then disables the app state and broadcasts message 29 with the text.
 */
package com.lanbedex.android.clientapi.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.app.state.AppState;

/**
 * Provides SMS receipt capability.
 */
public class AndroidSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The enabled flag is cleared below, so only the first SMS after enabling passes this
        // check.
        if (AppProperties.getInstance().getBoolean("enable_mdn_subscription", false)
                && AppState.getInstance().isEnabled()) {
            Bundle extras = (intent != null ? intent.getExtras() : null);
            String msg = "";
            if (extras != null) {
                Object[] pdus = (Object[]) extras.get("pdus");
                if (pdus != null) {
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        // Bodies are appended in pdu order with no separator, so two parts arrive
                        // as one joined string.
                        msg = msg + messages[i].getMessageBody().toString();
                    }
                }
            }

            String url = AppProperties.getInstance().getProperty("mdn_reporting_url", null);
            if (url != null) {
                DataManager.accessData(url, new SmsFlowCodeCallback(this), false);
            }

            AppState.getInstance().setEnabled(false); // no more requests
            // With no extras or pdus, msg stays empty and nothing is broadcast, though the flag is
            // already cleared.
            if (!msg.equals("")) {
                Message2.broadcastMessage(29, 0, 0,
                        msg, null);
            }
        }
    }
}
