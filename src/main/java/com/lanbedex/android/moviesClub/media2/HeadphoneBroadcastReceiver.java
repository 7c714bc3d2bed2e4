/*
 * Turns the platform's audio-becoming-noisy broadcast into message 94 on the app's own bus, so
 * every registered MessageHandler hears it on the main looper.
 */
package com.lanbedex.android.moviesClub.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lanbedex.message.Message2;

/**
 * Tells the player, by broadcasting message 94, that the headphones were unplugged and the sound
 * is about to come out of the speaker.
 */
public final class HeadphoneBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // Both arguments are Integer.MIN_VALUE and both objects null, exactly what
            // Message2.broadcast(94) would send.
            Message2.broadcastMessage(94, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
        }
    }
}
