/*
 * Adapts an AndroidMediaPlayer to the Player interface. Commands pass straight to the player, and
 * because the player gets this object as its listener, the player's callbacks come back here and
 * are relayed to the PlaybackControl set by setControl and the PlayerListener set by setListener.
 * Because this class also implements PlayerListener, the player treats it as its state listener
 * too, but playing-state changes stop here. Either target may be null, in which case its callbacks
 * are dropped.
 */
package com.lanbedex.android.clientapi.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanbedex.playback.control.PlaybackControl;
import com.lanbedex.playback.control.PlaybackError;
import com.lanbedex.player.Player;
import com.lanbedex.player.PlayerListener;
import com.lanbedex.util.Logger;

/**
 * AndroidPlaybackControl is a facade that passes player commands to an AndroidMediaPlayer and forwards its callbacks to the registered PlaybackControl and
 * PlayerListener.
 */
public class AndroidPlaybackControl implements PlaybackControl, PlayerListener, Player {
    protected AndroidMediaPlayer player;
    private PlaybackControl listener;
    private PlayerListener stateListener;

    protected AndroidPlaybackControl(Context context) {
        // Only logs when called off the main thread and then carries on. The PositionHandler made
        // in initPlayer binds to the calling thread's Looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.e("AndroidMediaPlayer", "AndroidPlaybackControl created on a thread other than main: " + Thread.currentThread());
        }
        initPlayer(context);
    }

    @Override
    public final int getState() {
        return this.player.getState();
    }

    @Override
    public final void onBufferingUpdate(int percent) {
        if (this.listener != null) {
            this.listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        if (this.stateListener != null) {
            this.stateListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public final void onError(final int code, final PlaybackError details) {
        if (this.listener != null) {
            this.listener.onError(code, details);
        }
    }

    @Override
    public final void onEndOfMedia(final long position) {
        if (this.listener != null) {
            this.listener.onEndOfMedia(position);
        }
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initializers.
     */
    protected void initPlayer(final Context context) {
        this.player = new AndroidMediaPlayer(context);
        this.player.setListener(this);
    }

    @Override
    public final void setControl(PlaybackControl clientControl) {
        this.listener = clientControl;
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.stateListener = listener;
    }

    /**
     * Playing-state changes from the player end here and are not passed to stateListener.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void play() {
        this.player.start();
    }

    @Override
    public final void pause() {
        this.player.pause();
    }

    @Override
    public final void stop() {
        this.player.start();
    }

    /**
     * Stops and releases the framework player, which reports onClosed back through this object.
     */
    @Override
    public final void release() {
        this.player.stop();
    }

    @Override
    public final long getPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public final long getDuration() {
        return this.player.getDuration();
    }

    @Override
    public final void seek(final long location) {
        // Narrowed to int milliseconds; offsets above Integer.MAX_VALUE wrap around.
        this.player.seekTo((int) location);
    }

    /**
     * content must be a String uri and canvas a SurfaceHolder; a wrong type is logged and the call
     * is ignored.
     */
    @Override
    public void load(final Object content, final Object canvas, final Object encryptionKey) {
        Uri uri;
        try {
            uri = Uri.parse((String) content);
        } catch (ClassCastException cce) {
            Log.e("AndroidMediaPlayer", "playVideo: Invalid content: " + content);
            return;
        }
        SurfaceHolder surface;
        try {
            surface = (SurfaceHolder) canvas;
        } catch (ClassCastException cce) {
            Logger.error("AndroidMediaPlayer", "playVideo: Invalid canvas: " + canvas);
            return;
        }
        // Only stores the source; the video opens when the surface is created.
        this.player.setSource(uri, surface);
    }

    @Override
    public final void onBuffering(final boolean buffering) {
        if (this.listener != null) {
            this.listener.onBuffering(buffering);
        }
    }

    @Override
    public final void onMediaTime(final long position) {
        if (this.listener != null) {
            this.listener.onMediaTime(position);
        }
    }

    @Override
    public final void onClosed(final long position) {
        if (this.listener != null) {
            this.listener.onClosed(position);
        }
    }

    @Override
    public final void onPaused(final long position) {
        if (this.listener != null) {
            this.listener.onPaused(position);
        }
    }

    @Override
    public final void onStarted(final long position) {
        if (this.listener != null) {
            this.listener.onStarted(position);
        }
    }

    @Override
    public final void onSeekComplete(long position) {
        if (this.listener != null) {
            this.listener.onSeekComplete(position);
        }
    }
}
