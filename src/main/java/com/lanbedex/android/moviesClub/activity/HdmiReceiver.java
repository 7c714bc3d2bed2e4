/*
 * Turns external display state broadcasts into app-wide messages. When the action matches and
 * extras are present, a nonzero hdmi flag together with an hdcp flag of zero broadcasts message
 * 86, and any other combination broadcasts message 87. PlayerActivity registers this receiver in
 * onCreate and unregisters it in onDestroy.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;

/**
 * Receives external display state broadcasts and posts HDMI on/off messages.
 */
final class HdmiReceiver
extends BroadcastReceiver
{
	private PlayerActivity player;
	
    HdmiReceiver(PlayerActivity activity)
    {
        super();
        this.player = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Bundle extras = intent != null ? intent.getExtras() : null;

        // A broadcast with another action, or with no extras, posts nothing.
        if (action.equals("com.motorola.intent.action.externaldisplaystate") && extras != null)
        {        
            // getInt yields 0 for a missing key, so an absent hdmi flag takes the off branch.
            int hdmi = extras.getInt("hdmi");
            int hdcp = extras.getInt("hdcp");        

            if(hdmi != 0 && hdcp == 0)
            {  
                Logger.debug("PlayerActivity", "HDMI connect on");
                Message2.broadcastMessage(86, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
            }
            else
            {
                Logger.debug("PlayerActivity", "HDMI connect off");
                Message2.broadcastMessage(87, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
            }
        }
    }

}
