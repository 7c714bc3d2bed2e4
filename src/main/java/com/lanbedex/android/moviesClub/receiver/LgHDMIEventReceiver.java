/*
 * Listens for two HDMI broadcast actions and turns each connect or disconnect into a Message2
 * broadcast. The vendor HDMI_STATUS action uses codes held in static fields that setHdmiCodes can
 * replace. The standard HDMI_PLUG action always uses fixed codes.
 */
package com.lanbedex.android.moviesClub.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;

/**
 * A common receiver class for handling LG HDMI connection events.
 * 
 */
public class LgHDMIEventReceiver extends BroadcastReceiver {

    /**
     * Defaults are 88 for on and 89 for off. Because they are static and read when each event
     * arrives, a setHdmiCodes call affects every receiver instance from the next event on.
     */
    private static int hdmiOnCode = 88;
    private static int hdmiOffCode = 89;

    /**
     * Overrides the message codes broadcast when the HDMI status turns on or off.
     * @param on
     * @param off
     */
    public static void setHdmiCodes(int on, int off) {
        hdmiOnCode = on;
        hdmiOffCode = off;
    }
    /**
     * Register the receiver for the LG specific HDMI_STATUS and the HDMI_PLUG intents.
     */
    public static void register(Application application) {
        IntentFilter intentFilter = new IntentFilter();
        String HDMI_STATUS = "com.lge.bridge.HDMI_STATUS";
        intentFilter.addAction(HDMI_STATUS);
        String HDMI_PLUG = "android.intent.action.HDMI_PLUG";
        intentFilter.addAction(HDMI_PLUG);
        LgHDMIEventReceiver receiver = new LgHDMIEventReceiver();
        // Each call registers a new instance, so calling register twice would deliver every event
        // to two receivers and broadcast it twice.
        application.registerReceiver(receiver, intentFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (action.equals("com.lge.bridge.HDMI_STATUS")) {
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is absent, so a missing status counts as a
                // disconnect; values other than 0 and 1 broadcast nothing.
                int status = bundle.getInt("status");
                if (status == 1) {
                    // Connect
                    Logger.debug("LgHDMIEventReceiver", "HDMI connection on");
                    Message2.broadcastMessage(hdmiOnCode, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
                } else if (status == 0) {
                    // Disconnect
                    Logger.debug("LgHDMIEventReceiver", "HDMI connection off");
                    Message2.broadcastMessage(hdmiOffCode, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
                }
            }
        } else if (action.equals("android.intent.action.HDMI_PLUG")) {
            if (bundle != null) {
                // The state starts at 0, so when neither the intent nor the bundle has a state
                // extra the event is treated as a disconnect.
                int state = 0;
                if (intent.hasExtra("state")) {
                    state = intent.getIntExtra("state", 0);
                } else if (bundle.containsKey("state")) {
                    state = bundle.getInt("state");
                }
                if (state == 1) {
                    // Connect
                    Logger.debug("LgHDMIEventReceiver", "HDMI connect on");
                    // The plug action uses 86 and 87 directly, so setHdmiCodes does not change
                    // them.
                    Message2.broadcastMessage(86, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
                } else if (state == 0) {
                    // Disconnect
                    Logger.debug("LgHDMIEventReceiver", "HDMI connect off");
                    Message2.broadcastMessage(87, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
                }
            }
        }
    }
}
