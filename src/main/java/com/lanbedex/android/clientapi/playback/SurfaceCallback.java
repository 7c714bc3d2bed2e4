/*
 * Ties the player's lifecycle to the display surface. Creation stores the holder and opens the
 * video, size changes record the surface dimensions used by onPrepared, and destruction releases
 * the player and reports onClosed.
 */
package com.lanbedex.android.clientapi.playback;

import android.view.SurfaceHolder;

/**
 * SurfaceCallback opens the video of its AndroidMediaPlayer once the surface has been created and releases the player when the surface is destroyed.
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
    private AndroidMediaPlayer owner;

    SurfaceCallback(final AndroidMediaPlayer parent) {
        this.owner = parent;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        this.owner.surfaceWidth = w;
        this.owner.surfaceHeight = h;
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // Stored before openVideo, which returns early without a surface.
        this.owner.surface = holder;
        this.owner.openVideo();
        this.owner.surfaceCreatedTime = System.currentTimeMillis();
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        // Cleared first so that start() after an error cannot reopen onto a destroyed surface.
        this.owner.surface = null;
        if (this.owner.mediaPlayer != null) {
            long offset = this.owner.mediaPlayer.getCurrentPosition();
            // For example, a surface destroyed 500 ms after creation sleeps 1250 ms on the calling
            // thread before the release.
            final long elapsed = (System.currentTimeMillis() - this.owner.surfaceCreatedTime);
            // keep the player alive at least 1750 ms after the surface was created before releasing it
            try {
                if (elapsed < 1750) {
                    Thread.sleep(1750 - elapsed);
                }
            } catch (Exception e) {
            }
            // Also clears targetState, so a recreated surface opens the video but does not start
            // it.
            this.owner.releasePlayer(true);
            this.owner.mediaPlayer = null;
            if (this.owner.listener != null) {
                this.owner.listener.onClosed(offset);
            }
        }
    }
}
