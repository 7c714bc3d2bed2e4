/*
 * Drives one android.media.MediaPlayer through a small state machine, keeping the actual state in
 * state and the requested one in targetState, so that requests made before preparation finishes
 * are applied later. setSource stores the uri and registers a SurfaceCallback. Once the surface
 * exists, openVideo builds a fresh player and prepares it asynchronously, and onPrepared then
 * replays any pending seek and start. Framework callbacks update state and are forwarded to the
 * PlaybackControl listener, while the PlayerListener, set only when that listener also implements
 * it, gets playing and video-size changes. A PositionHandler started by start() reads position,
 * previousPosition and stalled every second to detect stalls.
 */
package com.lanbedex.android.clientapi.playback;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanbedex.playback.control.PlaybackControl;
import com.lanbedex.player.PlayerListener;

import java.io.IOException;

/**
 * AndroidMediaPlayer wraps an Android MediaPlayer instance, tracks its state and reports playback events to a PlaybackControl listener.
 */
public class AndroidMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Last surface size recorded by SurfaceCallback.surfaceChanged; onPrepared reports the video
     * size only when it differs from this.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    /**
     * Package-private so PositionHandler and SurfaceCallback can read and replace these directly.
     */
    MediaPlayer mediaPlayer;
    PlaybackControl listener;
    private PlayerListener stateListener;
    long stallStartTime;
    boolean stalled;
    private SurfaceHolder holder;
    private Uri uri;
    private int bufferPosition;
    /**
     * Offset in ms of a seek requested while not playable. onPrepared applies it, seekTo clears it
     * once sent to the player, and onError uses it as the resume point when the player has no
     * valid position.
     */
    private int seekPosition;
    SurfaceHolder surface;
    private int videoWidth;
    private int videoHeight;
    /**
     * Value getCurrentPosition reports while in STATE_ERROR; openVideo resets it to 0.
     */
    private int resumePosition;
    long surfaceCreatedTime;
    /**
     * The last two positions sampled while playing by PositionHandler; -1 until the first sample.
     */
    volatile long position = -1;
    long previousPosition = -1;
    /**
     * Cached duration in ms; -1 means not yet known.
     */
    private int duration = -1;
    private final Context context;
    private final Handler handler;
    /**
     * state is what the framework player is in now, targetState what the client last asked for;
     * they differ during preparation and seeks.
     */
    private int state = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Internal states only; getState maps them to separate client codes.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    protected AndroidMediaPlayer(final Context context) {
        this.context = context;
        this.handler = new PositionHandler(this);
    }

    /**
     * Resets and releases the internal MediaPlayer instance, if there is one. If resetTarget is true, the target state is cleared as well.
     * 
     * @param resetTarget
     *            true if target state should be cleared
     */
    void releasePlayer(final boolean resetTarget) {
        // Nulling mediaPlayer makes isPlayable false, so later commands do nothing until openVideo
        // builds a new player.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.state = STATE_IDLE;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(false);
            }
            // openVideo passes false so a play() issued earlier survives recreating the player;
            // onError and surfaceDestroyed pass true.
            if (resetTarget) {
                this.targetState = STATE_IDLE;
            }
        }
    }

    /**
     * If the internal state is above the transient levels, the player is playable.
     */
    final boolean isPlayable() {
        // True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only while a player
        // exists.
        return this.mediaPlayer != null && this.state != STATE_ERROR && this.state != STATE_IDLE && this.state != STATE_PREPARING;
    }

    /**
     * If both the content uri and the surface are set, pauses the music service, recreates the internal mediaPlayer and prepares the video stream asynchronously.
     */
    final void openVideo() {
        // Cleared even when nothing can be opened yet; surfaceCreated, and start() after an error,
        // call this again.
        this.resumePosition = 0;
        // Only surfaceCreated and start() call this, so setSource must store the uri before the
        // surface is created.
        if (uri == null || this.surface == null) {
            return;
        }
        // Asks the music service to pause so its audio does not play over the video.
        final Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        this.context.sendBroadcast(intent);
        // The previous player is dropped but targetState is kept, so a pending start still happens
        // in onPrepared.
        releasePlayer(false);
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setDisplay(this.holder);
            this.duration = -1;
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnBufferingUpdateListener(this);
            this.bufferPosition = 0;
            this.mediaPlayer.setDataSource(this.context, this.uri);
            this.mediaPlayer.setDisplay(this.surface);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once and onPrepared or onError follows later; isPlayable stays false
            // while in PREPARING.
            this.mediaPlayer.prepareAsync();
            this.state = STATE_PREPARING;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(true);
            }
        } catch (IOException ex) {
            Log.w("AndroidMediaPlayer", "Unable to open content: " + uri, ex);
            this.state = STATE_ERROR;
            this.targetState = STATE_ERROR;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(false);
            }
            // Sends the failure through onError so the resume point, the release and the
            // listener's error callback are handled in one place. state is already ERROR there, so
            // seekPosition becomes the resume point.
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w("AndroidMediaPlayer", "Unable to open content: " + uri, ex);
            this.state = STATE_ERROR;
            this.targetState = STATE_ERROR;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(false);
            }
            this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Maps the internal state to the state codes reported to clients.
     */
    public final int getState() {
        // PREPARING and PREPARED share one code. IDLE and PLAYBACK_COMPLETED fall to the default,
        // which returns a different code while stalled is set.
        int value;
        switch (this.state) {
        case STATE_ERROR:
            value = 6;
            break;
        case STATE_PREPARING:
        case STATE_PREPARED:
            value = 2;
            break;
        case STATE_PLAYING:
            value = 4;
            break;
        case STATE_PAUSED:
            value = 5;
            break;
        default:
            value = this.stalled ? 3 : 1;
        }
        return value;
    }

    /**
     * When playable, seeks at once, pausing first unless just prepared; onSeekComplete restarts
     * playback if targetState is PLAYING. Otherwise the offset is kept, e.g. seekTo(30000) during
     * PREPARING leaves seekPosition at 30000 until onPrepared applies it.
     */
    public final void seekTo(final int msec) {
        if (isPlayable()) {
            if (this.state != STATE_PREPARED) {
                this.mediaPlayer.pause();
            }
            this.mediaPlayer.seekTo(msec);
            this.seekPosition = 0;
            return;
        }
        this.seekPosition = msec;
    }

    /**
     * Does not open the video itself; the registered SurfaceCallback does so when the surface is
     * created. display must be non-null.
     */
    public void setSource(final Uri source, final SurfaceHolder display) {
        this.uri = source;
        this.holder = display;
        this.holder.addCallback(new SurfaceCallback(this));
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The same object also becomes stateListener only if it implements PlayerListener; otherwise
     * playing and size changes go unreported.
     */
    public final void setListener(final PlaybackControl clientControl) {
        this.listener = clientControl;
        if (this.listener instanceof PlayerListener) {
            this.stateListener = (PlayerListener) this.listener;
        }
    }

    public final void start() {
        if (isPlayable()) {
            // Read before starting so that onStarted receives the offset playback resumes from.
            long offset = this.mediaPlayer.getCurrentPosition();
            this.mediaPlayer.start();
            this.state = STATE_PLAYING;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(true);
            }
            if (this.listener != null) {
                this.listener.onStarted(offset);
            }
            // Starts the once-a-second PositionHandler poll, which reposts itself while isPlayable
            // holds.
            this.handler.sendEmptyMessageDelayed(1, 1000);
        } else if (this.state == STATE_ERROR && this.surface != null) {
            this.openVideo();
        }
        // Recorded in every case so that a start during preparation takes effect in onPrepared.
        this.targetState = STATE_PLAYING;
    }

    /**
     * Only a player that is actually playing is paused and reported. targetState is set anyway, so
     * a later onPrepared or onSeekComplete does not start playback.
     */
    public final void pause() {
        if (isPlayable()) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
                this.state = STATE_PAUSED;
                if (this.stateListener != null) {
                    this.stateListener.onPlayingChanged(false);
                }
                if (this.listener != null) {
                    long offset = this.mediaPlayer.getCurrentPosition();
                    this.listener.onPaused(offset);
                }
            }
        }
        this.targetState = STATE_PAUSED;
    }

    /**
     * Stops and releases without a reset, reports onClosed with the position read before stopping,
     * and removes pending poll messages.
     */
    public final void stop() {
        if (this.mediaPlayer != null) {
            long offset = this.mediaPlayer.getCurrentPosition();
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.state = STATE_IDLE;
            this.targetState = STATE_IDLE;
            if (this.stateListener != null) {
                this.stateListener.onPlayingChanged(false);
            }
            if (this.listener != null) {
                this.listener.onClosed(offset);
            }
            this.handler.removeMessages(1);
        }
    }

    /**
     * When not playable, returns the position saved by onError while in error, and 0 otherwise.
     */
    public final int getCurrentPosition() {
        return isPlayable() ? this.mediaPlayer.getCurrentPosition() : this.state == STATE_ERROR ? this.resumePosition : 0;
    }

    /**
     * Caches the first positive duration the player returns. Any call while not playable resets
     * the cache to -1, so a new source is queried again.
     */
    public final int getDuration() {
        int value;
        if (isPlayable()) {
            if (this.duration > 0) {
                value = this.duration;
            } else {
                this.duration = this.mediaPlayer.getDuration();
                value = this.duration;
            }
        } else {
            this.duration = -1;
            value = this.duration;
        }
        return value;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer player, final int percent) {
        if (this.listener != null) {
            this.listener.onBufferingUpdate(percent);
        }
    }

    /**
     * PLAYBACK_COMPLETED still counts as playable, so start() can replay; the duration is reported
     * as the end position.
     */
    @Override
    public void onCompletion(final MediaPlayer player) {
        this.state = STATE_PLAYBACK_COMPLETED;
        this.targetState = STATE_PLAYBACK_COMPLETED;
        if (this.stateListener != null) {
            this.stateListener.onPlayingChanged(false);
        }
        if (this.listener != null) {
            this.listener.onEndOfMedia(getDuration());
        }
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not also call
     * onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer player, final int framework_err, final int impl_err) {
        Log.d("AndroidMediaPlayer", "Error: " + framework_err + "," + impl_err);
        // In these states the player has no valid position, so the pending seek offset becomes the
        // resume point.
        if (this.state == STATE_IDLE || this.state == STATE_PREPARING || this.state == STATE_ERROR) {
            this.resumePosition = this.seekPosition;
        } else {
            this.resumePosition = this.mediaPlayer.getCurrentPosition();
        }
        this.releasePlayer(true);
        this.mediaPlayer = null;
        this.state = STATE_ERROR;
        this.targetState = STATE_ERROR;
        if (this.stateListener != null) {
            this.stateListener.onPlayingChanged(false);
        }
        // Clears the stall flag so a later reopen does not start out reporting a stall.
        this.stalled = false;
        if (this.listener != null) {
            this.listener.onError(framework_err, null);
        }
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        this.state = STATE_PREPARED;
        if (this.stateListener != null) {
            this.stateListener.onPlayingChanged(true);
        }
        this.videoWidth = player.getVideoWidth();
        this.videoHeight = player.getVideoHeight();
        int seekToMsec = this.seekPosition;
        // The size is reported only when it is known (non-zero) and differs from the surface, e.g.
        // a 1280x720 video on a 1280x720 surface sends nothing.
        if (this.videoWidth != 0 && this.videoHeight != 0 && (this.videoWidth != this.surfaceWidth || this.videoHeight != this.surfaceHeight)) {
            if (this.stateListener != null) {
                this.stateListener.onVideoSizeChanged(this.videoWidth, this.videoHeight);
            }
        }
        // A seek stored during preparation is applied now; in PREPARED, seekTo does not pause
        // first.
        if (seekToMsec != 0) {
            this.seekTo(seekToMsec);
        }
        // Honors a start requested before preparation finished.
        if (this.targetState == STATE_PLAYING) {
            this.start();
        }
    }

    @Override
    public void onSeekComplete(final MediaPlayer player) {
        // Calls the framework start directly, so state, onStarted and polling are left as they
        // were.
        if (this.targetState == STATE_PLAYING) {
            player.start();
        }
        if (this.listener != null) {
            this.listener.onSeekComplete(this.getCurrentPosition());
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {
        // Takes the size from the player rather than from the callback arguments, and reports only
        // actual changes.
        int newWidth = player.getVideoWidth();
        int newHeight = player.getVideoHeight();
        if (newWidth != this.videoWidth || newHeight != this.videoHeight) {
            this.videoWidth = newWidth;
            this.videoHeight = newHeight;
            if (this.stateListener != null) {
                this.stateListener.onVideoSizeChanged(this.videoWidth, this.videoHeight);
            }
        }
    }
}
