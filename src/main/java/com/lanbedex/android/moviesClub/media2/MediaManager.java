package com.lanbedex.android.moviesClub.media2;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanbedex.android.clientapi.playback.AndroidPlaybackControl;
import com.lanbedex.android.moviesClub.proxy.ProxyServerThread;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.api.requests.Marker;

import java.security.SecureRandom;

/**
 * Plays movie content, routing it through the local proxy thread where needed.
 */
public final class MediaManager extends AndroidPlaybackControl {

    /**
     * Get the single instance of the MediaManager.
     *  
     * @return the single instance of the MediaManager
     */
    public static synchronized MediaManager getInstance(final Context context) {
    	// Synchronized so only one instance is created. The context from the first call is kept,
    	// and later contexts are ignored.
    	if (instance == null) {
    		instance = new MediaManager(context);
    	}
    	return instance;
    }
    private static MediaManager instance;
    private final ProxyServerThread playbackThread;
	private final Context context;

    /**
     * Private constructor - use a call to getInstance() to obtain the singleton instance
     * of the MediaManager class.
     */
    private MediaManager(final Context context) {
        super(context);
		this.context = context;
		// The proxy thread starts with the singleton and is not stopped anywhere in this class.
		playbackThread = new ProxyServerThread();
		playbackThread.start();
		// report if the MediaManager is constructed anywhere other than the main thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
			Log.e("AndroidMoviesClubMediaManager", "AndroidMoviesClubMediaManager created on a thread other than main: "
				+ Thread.currentThread());
        }
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initPlayer(final Context context) {
        // The player is a ThreeDMediaPlayer so that setMediaSource can hand markers to it.
        player = new ThreeDMediaPlayer(context);
        player.setListener(this);
    }

    /**
     * Used to provide the ThreeDMediaPlayer with the marker of the media source.
     *
     * @param mediaSource the Marker resource
     */
    public final void setMediaSource(final Marker mediaSource) {
        // With any other player type the marker is silently dropped.
        if (player instanceof ThreeDMediaPlayer) {
            ((ThreeDMediaPlayer) player).setMediaSource(mediaSource);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void load(final Object content, final Object view, final Object encryptionKey) {
        // content and encryptionKey must be Strings or null.
        String path = (String) content; 
        String key = (String) encryptionKey;
        try {
            Uri.parse(path);
        } catch (ClassCastException ce) {
            Log.e("AndroidMoviesClubMediaManager", "playVideo: Invalid content: " + content);
            return;
        }
        boolean sprint = false;
		// The proxy is bypassed only when the operator name is "Sprint" (case ignored) and bit 0
		// of the carrier flags is set.
		if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()
                .equalsIgnoreCase("Sprint")) {
            int flags = PlatformRegistry.getPlatform().getCarrierInfo().getFlags();
            sprint = (flags & 1) == 1;
        }
        if (sprint) {
            path = path.replace("https", "http");
        }
        // the proxy is used unless the content was switched to plain http
        boolean useProxy = !sprint;

        if (useProxy) {
            // A random 64-bit id that may be negative, e.g. the proxy URL followed by "-42". The
            // proxy maps it to the real path.
            String sid = Long.toString(new SecureRandom().nextLong());
            StringBuilder urlBuffer = new StringBuilder(playbackThread.getProxyUrl());
            urlBuffer.append(sid);
            final boolean encrypt = true;
            // if proxy will be used, set up the stream source
            if ((playbackThread != null)
                    && (MoviesAppBase.sharedTable != null)
                    && (key!=null)) {
                // The stream source must be registered before super.load, so the proxy knows the
                // id when the player connects.
                playbackThread.setStreamSource(sid, path, encrypt,
                        MoviesAppBase.sharedTable.licenseKey,
                        MoviesAppBase.sharedTable.findProfile(key).profileBytes);
            } else {
                playbackThread.setStreamSource(sid, path, false, null, null);
            }
            // start playing
            super.load(urlBuffer.toString(), view, null);
        } else {
            // without proxy, just play the vanilla content
            super.load(path, view, null);
        }
    }
    
    public final void setEnabled(final boolean enabled) {
    	// Only the proxy thread is switched; the base playback control is not told.
    	playbackThread.setEnabled(enabled);
    }
}
