/*
 * Extends BillingEngine with a message handler that only logs; every message other than what 60 is
 * ignored.
 */
package com.lanbedex.android.clientapi.billing;

import com.lanbedex.app.model.Resolution;
import com.lanbedex.billing.BillingEngine;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;

/**
 * A billing session that runs through the carrier and hears back from its requests as messages:
 * a refused request arrives as message 60 with the server's answer.
 */
public abstract class BaseCarrierBilling extends BillingEngine implements MessageHandler {
    @Override
    public void handleMessage(Message2 message) {
        if (message.what == 60) {
            // obj1 must hold a Resolution here. Any other non-null type throws ClassCastException,
            // and null fails when its fields are read.
            Resolution answer = (Resolution) message.obj1;
            Logger.error("CarrierBilling", "billing request refused: " + answer.width + ", " + answer.label);
        }
    }
}
