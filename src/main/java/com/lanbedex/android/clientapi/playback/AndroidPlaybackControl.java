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
    public final void setMode(int mode) {
        if (this.listener != null) {
            this.listener.setMode(mode);
        }
    }

    @Override
    public final void onPositionChanged(int width, int height) {
        if (this.stateListener != null) {
            this.stateListener.onPositionChanged(width, height);
        }
    }

    @Override
    public final void setModeWithOptions(final int mode, final PlaybackError opts) {
        if (this.listener != null) {
            this.listener.setModeWithOptions(mode, opts);
        }
    }

    @Override
    public final void seekTo(final long display) {
        if (this.listener != null) {
            this.listener.seekTo(display);
        }
    }

    protected void initPlayer(final Context container) {
        this.player = new AndroidMediaPlayer(container);
        this.player.setListener(this);
    }

    @Override
    public final void setControl(PlaybackControl clientControl) {
        this.listener = clientControl;
    }

    @Override
    public final void setListener(PlayerListener responder) {
        this.stateListener = responder;
    }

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
        this.player.seekTo((int) location);
    }

    @Override
    public void load(final Object content, final Object canvas, final Object constraints) {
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
        this.player.setSource(uri, surface);
    }

    @Override
    public final void setLooping(final boolean looping) {
        if (this.listener != null) {
            this.listener.setLooping(looping);
        }
    }

    @Override
    public final void setStartTime(final long time) {
        if (this.listener != null) {
            this.listener.setStartTime(time);
        }
    }

    @Override
    public final void setEndTime(final long time) {
        if (this.listener != null) {
            this.listener.setEndTime(time);
        }
    }

    @Override
    public final void setBufferTime(final long time) {
        if (this.listener != null) {
            this.listener.setBufferTime(time);
        }
    }

    @Override
    public final void setRate(final long value) {
        if (this.listener != null) {
            this.listener.setRate(value);
        }
    }

    @Override
    public final void setMarkTime(long time) {
        if (this.listener != null) {
            this.listener.setMarkTime(time);
        }
    }
}
