/*
 * Runs the once-a-second position poll for one AndroidMediaPlayer, reading and writing its
 * package-private position, previousPosition, stalled and stallStartTime fields. Each message
 * schedules the next while the player is playable and reports media time while it plays. It flags
 * a stall when three samples in a row are equal and tells the listener when that flag flips. A
 * stall lasting over 25 seconds stops polling and raises an error to the listener.
 */
package com.lanbedex.android.clientapi.playback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * PositionHandler is a Handler that polls for position once a second and sets the stalling flag depending on whether the position moves while the player is playing. If
 * the stall lasts longer than the threshold, polling stops and the listener is notified.
 */
final class PositionHandler extends Handler {
    private AndroidMediaPlayer player;

    PositionHandler(final AndroidMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            if (this.player.isPlayable()) {
                // Rescheduled first so polling continues; removeMessages below cancels it on a
                // long stall. When not playable nothing is posted, so polling ends until start()
                // posts again.
                this.sendEmptyMessageDelayed(1, 1000);
                final int newPosition = this.player.mediaPlayer.getCurrentPosition();
                boolean nowStalled = false;
                if (this.player.mediaPlayer.isPlaying()) {
                    if (this.player.listener != null) {
                        this.player.listener.onMediaTime(newPosition);
                    }
                    // Stalled only when the new sample equals both earlier ones, e.g. 5000, 5000,
                    // 5000 across two ticks. A paused player always leaves nowStalled false.
                    nowStalled = newPosition == this.player.position && this.player.position == this.player.previousPosition;
                    this.player.previousPosition = this.player.position;
                    this.player.position = newPosition;
                }
                // XOR: acts only when the flag changes, and the stall clock starts on entering a
                // stall.
                if (this.player.stalled ^ nowStalled) {
                    if (this.player.listener != null) {
                        this.player.listener.onBuffering(nowStalled);
                    }
                    if (nowStalled) {
                        this.player.stallStartTime = System.currentTimeMillis();
                    }
                }
                // Both true means the stall carried over from the last tick; the limit is in
                // milliseconds, so about 25 s of frozen position.
                if (nowStalled && this.player.stalled) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    final long stallTime = currentTimeMillis - this.player.stallStartTime;
                    if (stallTime > 25000) {
                        removeMessages(1);
                        if (this.player.listener != null) {
                            this.player.listener.onError(5, null);
                        }
                        this.player.stallStartTime = currentTimeMillis;
                    }
                }
                this.player.stalled = nowStalled;
            }
            break;
        default: {
            Log.e("AndroidMediaPlayer", "handleMessage: unknown message: " + msg.what);
        }
        }
    }
}
