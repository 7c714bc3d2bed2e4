/*
 * Full-screen video player screen that relays session callbacks into its controls and sends user
 * actions back to the view listener. Through the session methods, its caller reads the surface
 * holder and the screen size, sizes the video view, sets the bar's maximum from the duration, and
 * pushes progress, buffering and play state. Button clicks and opening the menu forward codes
 * through viewListener.layout. A drag on the bar is committed when the touch ends, through
 * TimeListener.setTimestamp. Other user changes to the bar are deferred through a PlayerHandler
 * message. Meanwhile, tracking and seekPending keep onSessionEnd reports from moving the bar.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.listener.SessionListener;
import com.lanbedex.app.listener.TimeListener;

public class PlayerActivity
extends MoviesActivity
implements
View.OnClickListener,
SeekBar.OnSeekBarChangeListener,
SessionListener
{
    private SurfaceView videoView;
    private FrameLayout controls;
    private TextView mediaTimeText;
    private TextView durationText;
    private SeekBar progressBar;
    private Button playButton;
    private Button back30Button;
    private Button forwardButton;
    
    private int screenWidth;
    private int screenHeight;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch, while a finger drags the bar.
     */
    private boolean tracking = false;
    int lastProgress;
    boolean seekPending = false;
    private PlayerHandler seekHandler;
    private HdmiReceiver hdmiReceiver;
    /**
     * A single buffer serves both time labels, and each use clears it first with setLength(0).
     */
    private final StringBuilder timeBuilder = new StringBuilder(8);
    
    /**
     * Appends secs as minutes and seconds, each padded to two digits, with hours added only when
     * nonzero. For 3725, that is 1 hour with 125 left, then 2 minutes and 5 seconds, so "1:02:05";
     * 90 gives "01:30". A negative value appends nothing.
     */
    private static void formatTime(int secs, StringBuilder builder)
    {
        if (secs >= 0)
        {
            int hour = secs / 3600;
            secs -= hour * 3600;
            int mins = secs / 60;
            secs -= mins * 60;
            if (hour > 0)
            {
                builder.append(hour).append(":");
            }
            if (mins < 10)
            {
                builder.append("0");
            }
            builder.append(mins).append(":");
            if (secs < 10)
            {
                builder.append("0");
            }
            builder.append(secs);
        }
    }
    
    /**
     * Moves the bar and rewrites both labels: the elapsed time, and the remaining time prefixed
     * with a minus. With a maximum of 600 and a timestamp of 90, the texts are "01:30" and
     * "-08:30".
     */
    private void updateProgress(long timestamp) {
        SeekBar seekBar = progressBar;
        StringBuilder builder = timeBuilder;
        seekBar.setProgress((int) timestamp);
        builder.setLength(0);
        formatTime((int) timestamp, builder);
        mediaTimeText.setText(builder);
        builder.setLength(0);
        builder.append("-");
        formatTime((int) Math.ceil((double) seekBar.getMax() - timestamp), builder);
        durationText.setText(builder);
    }

    /**
     * Set while a seek asked for by the seek bar is on its way, so progress reports do not move
     * the bar back meanwhile.
     */
    final void setSeekPending(boolean pending) {
        seekPending = pending;
    }

    @Override
    public final Object getSessionData() {
        return videoView.getHolder();
    }

    /**
     * getSessionCount and getSessionIndex report the display width and height that onCreate
     * measures once.
     */
    @Override
    public final int getSessionCount() {
        return screenWidth;
    }

    @Override
    public final int getSessionIndex() {
        return screenHeight;
    }

    @Override
    public final void setSessionRange(int width, int height) {
        videoView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /**
     * The bar's maximum is the duration, in the same units as later timestamps, and the
     * remaining-time label starts at the full duration.
     */
    @Override
    public final void onSessionStart(long duration) {
        StringBuilder builder = timeBuilder;
        progressBar.setMax((int) duration);
        builder.setLength(0);
        builder.append("-");
        formatTime((int) duration, builder);
        durationText.setText(builder);
    }

    @Override
    public final void onSessionEnd(long timestamp) {
        // Progress reports are dropped while the user drags or while seekPending is set, so the
        // bar does not jump back to the old position.
        if (!tracking && !seekPending) {
            updateProgress(timestamp);
        }
    }

    @Override
    public final void setSessionIndex(int percent) {
        SeekBar bar = progressBar;
        // Buffered amount as a share of the maximum, multiplied before dividing so it is not
        // truncated to zero: a maximum of 600 at 25 percent gives 150.
        bar.setSecondaryProgress(bar.getMax() * percent / 100);
    }

    @Override
    public final void setSessionActive(boolean active) {
        playButton.setBackgroundResource(active ? R.drawable.player_play : R.drawable.player_pause);
    }

    @Override
    public void onClick(View v) {
        if (v == videoView)
        {
            // Tapping the video toggles the controls; a GONE state counts as not invisible and
            // becomes INVISIBLE.
            controls.setVisibility(controls.getVisibility() == FrameLayout.INVISIBLE ? FrameLayout.VISIBLE : FrameLayout.INVISIBLE);
        }
        else if (viewListener != null)
        {
            if (v == playButton)
            {
                viewListener.layout(this, 2, 38);
            }
            else if (v == back30Button)
            {
                viewListener.layout(this, 2, 39);
            }
            else if (v == forwardButton)
            {
                viewListener.layout(this, 2, 40);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        videoView = (SurfaceView) findViewById(R.id.video);
        videoView.setOnClickListener(this);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        controls = (FrameLayout) findViewById(R.id.ctrl);
        mediaTimeText = (TextView) findViewById(R.id.media_time);
        durationText = (TextView) findViewById(R.id.duration);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        progressBar.setOnSeekBarChangeListener(this);
        playButton = (Button) findViewById(R.id.play);
        back30Button = (Button) findViewById(R.id.back30);
        forwardButton = (Button) findViewById(R.id.ff);
        playButton.setOnClickListener(this);
        back30Button.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        Window wnd = getWindow();
        wnd.setFormat(PixelFormat.TRANSLUCENT);
        wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        hdmiReceiver = new HdmiReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.motorola.intent.action.externaldisplaystate");
        registerReceiver(hdmiReceiver, filter);    
    }
    
    @Override
    public void onDestroy() 
    {
        unregisterReceiver(hdmiReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (viewListener != null)
        {
            viewListener.layout(this, 2, 47);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are handled; updateProgress sets progress in code, so its calls arrive
        // with fromUser false and are ignored.
        if (fromUser) {
            updateProgress(progress);
            lastProgress = progress;
            // Outside a drag, each change restarts a 600 ms timer on message 1, so a quick run of
            // changes yields one message after the last of them. The handler is created on first
            // use.
            if (!tracking) {
                PlayerHandler stateHandler = seekHandler;
                if (stateHandler == null)
                {
                    stateHandler = (seekHandler = new PlayerHandler(this));
                }
                // The seek is marked pending at once, so session reports from the old position do
                // not redraw the bar before the handler runs.
                seekPending = true;
                // Restart the delayed seek message.
                stateHandler.removeMessages(1);
                stateHandler.sendEmptyMessageDelayed(1, 600);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ending a drag sends the last chosen position straight to the listener as a timestamp,
        // skipping the delayed message; tracking is cleared only afterwards.
        TimeListener timeListener = (TimeListener) viewListener;
        if (timeListener != null)
        {
            timeListener.setTimestamp(lastProgress);
        }
        tracking = false;
    }
}
