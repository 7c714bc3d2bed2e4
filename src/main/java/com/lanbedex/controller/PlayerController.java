/*
 * Plays one movie or trailer through the app's shared Player, which the constructor binds to this
 * controller as its control and listener. The constructor works out the start position, either
 * from an explicit timestamp or from the movie's stored offset minus ten seconds, and builds
 * chapter start times. start loads, seeks and plays. Player callbacks then update the
 * SessionListener view and reset the error retry. For the main movie, a delayed Message2 with code
 * 90 sends a streaming check; its handler answers with code 83, which schedules the next check one
 * minute later. pause stores a server bookmark once playback has moved at least a minute. detach
 * releases the player and cancels the pending check.
 */
package com.lanbedex.controller;

import com.lanbedex.message.Message2;
import com.lanbedex.playback.control.PlaybackControl;
import com.lanbedex.playback.control.PlaybackError;
import com.lanbedex.player.Player;
import com.lanbedex.player.PlayerListener;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.SessionListener;
import com.lanbedex.app.listener.TimeListener;
import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Movie;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.ResultHandler;
import com.lanbedex.api.requests.UrlFactory;
import app.collect.MediaLinkSink;

/**
 * Controls movie playback.
 * 
 */
public final class PlayerController extends BaseController implements TimeListener, ResultListener, PlaybackControl, PlayerListener {

	private static final String CLASS_NAME = "PlayerController";

	/**
	 * Passed to player.load, while movieId builds every server URL and accountToken is the third
	 * load argument.
	 */
	private final String contentId;
	private final String movieId;
	private final String accountToken;
	private final Player player;
	
	/**
	 * The pending delayed check message. Every place that schedules a new one cancels this first,
	 * so at most one is pending.
	 */
	private Message2 timer = null;
	/**
	 * onError retries only while this is 0 and then sets it to 1; onStarted or onMediaTime set it
	 * back to 0.
	 */
	private int retryCount = 0;
	/**
	 * Set by pause when the player state was 2 or 4. resume then shows buffering, stops the player
	 * and reschedules the check.
	 */
	private boolean wasPaused = false;
	/**
	 * Trailers skip the play report, bookmarks, chapters and the periodic streaming check.
	 */
	private boolean isTrailer = true;
	/**
	 * When true, start skips the play-report request. The constructor sets it for a nonzero stored
	 * offset.
	 */
	private boolean startRequested = false;
	/**
	 * The position, in milliseconds, that the last retry started from; onMediaTime resets the
	 * retry count once playback is more than one second away from it.
	 */
	private long lastPosition = 0;
	/**
	 * Makes saveProgress store position 0 after the end of the media.
	 */
	private boolean ended = false;
	
	/**
	 * Holds two things. Before start or resume, it is a pending seek in milliseconds, which is
	 * used and then zeroed. After that, saveProgress uses it as the last bookmarked position.
	 */
	private long resumeTime;
	/**
	 * Chapter starts in milliseconds, in list order; null for trailers or when there are no
	 * chapters.
	 */
	private long[] chapterStarts;

	/**
	 * Reads "h:m:s", "m:s" or "s" from the right into milliseconds, and ignores fields beyond
	 * three. For example, "1:02:03" gives 3 + 2*60 + 1*3600 = 3723 seconds, or 3723000. null gives
	 * 0, and a non-numeric field throws NumberFormatException.
	 */
	private long parseDuration(String timestamp) {
		long millis = 0;
		if (timestamp != null) {
			String[] fields = timestamp.split(":");
			int seconds = 0;
			int len = fields.length;
			if (len > 0) {
				seconds += Integer.parseInt(fields[len - 1]);
				if (len > 1) {
					seconds += Integer.parseInt(fields[len - 2]) * 60;
					if (len > 2) {
						seconds += Integer.parseInt(fields[len - 3]) * 60 * 60;
					}
				}
			}

			millis = seconds * 1000;
		}

		return millis;
	}

	public PlayerController(String contentId, String startTime, Movie movie, boolean showTrailer, String bookmarkKey) {
		super("player");

		this.contentId = contentId;
		this.movieId = movie.movieKey;
		this.isTrailer = showTrailer;
		this.accountToken = bookmarkKey;

		// Without an explicit start, the main movie resumes from the offset, taken as seconds,
		// minus ten. For example, 95 gives 85000 ms, and 4 gives -6000, which is clamped to 0.
		// Trailers start at 0.
		if (startTime == null) {
			if (!showTrailer) {
				// resume playback showing ten seconds before the stop position
				long fileSize = movie.offset;
				if (fileSize != 0) {
					startRequested = true;
				}

				resumeTime = (fileSize - 10) * 1000;

				if (resumeTime < 0) {
					resumeTime = 0;
				}
			}
		} else {
			// An explicit timestamp wins over the stored offset, for trailers as well.
			resumeTime = parseDuration(startTime);
		}

		// reference position for resetting the retry count
		lastPosition = resumeTime;

		MediaLinkSink links = movie.chapters;
		int total;
		// Chapters are built only for the main movie with at least one stream; each asset's
		// offset is parsed as a timestamp.
		if (links != null && !showTrailer && ((total = links.size()) > 0)) {
			long[] values = new long[total];
			for (int i = 0; i < total; i++) {
				// Each chapter entry is cast to Asset, and its offset text is parsed with the same
				// rules as the start time.
				values[i] = parseDuration(((Asset) links.get(i)).offset);
			}
			chapterStarts = values;
		}

		// The player is bound here because start and every callback use it.
		player = app.getPlayer();
		player.setControl(this);
		player.setListener(this);
	}

	/**
	 * Saves only when playback has moved at least 60 s past the last saved position, or when the
	 * position is 0. With 120000 saved, 150000 is skipped, and 185000 is saved as 185 seconds.
	 * Moving backwards never saves unless the position is 0. Trailers update the field but send no
	 * request.
	 */
	private void saveProgress() {
		long position = ended ? 0 : player.getPosition();
		if (position - resumeTime >= 60000 || position == 0) {
			resumeTime = position;
			// bookmark time in seconds
			position /= 1000;
			if (!isTrailer) {
				showInfo(UrlFactory.setMovieTimeUrl(movieId, position), new BaseMoviesDataHandler(null, 0), false);
			}
		}
	}

	@Override
	public final void start() {
		super.start();

		// report the playback start once for the main movie
		if (!isTrailer && !startRequested) {
			showInfo(UrlFactory.playMovieUrl(movieId), new BaseMoviesDataHandler(), false);
			startRequested = true;
		}

		Object session = ((SessionListener)view).getSessionData();
		// The session object comes from the SessionListener view, as isViewAllowed requires.
		player.load(contentId, session, accountToken);
		player.seek(resumeTime);
		// Zeroed after the seek, so resume doesn't seek again and saveProgress measures from 0.
		resumeTime = 0;
		player.play();
		// The buffering message stays until onStarted calls onBuffering(false).
		onBuffering(true);

		app.displayToast("Tap the screen to show and hide the player controls.");

		wasPaused = false;
		ended = false;
		
		Message2.addListener(this);
	}

	@Override
	public final void onBufferingUpdate(int state) {
		Logger.debug(CLASS_NAME, "playerBufferingAt " + state);
		// ignore requests received after onDetach
		if (view != null) {
			((SessionListener) view).setSessionIndex(state);
		}
	}

	/**
	 * Fits the video into the view area while keeping its aspect ratio. The larger of the view's
	 * count and index becomes position, and the smaller becomes duration. For example, count 720,
	 * index 1280 and a 640x480 video: 640*720 is not greater than 1280*480, so the candidate is
	 * 640*720/480 = 960, and the range becomes (960, 720).
	 */
	@Override
	public final void onVideoSizeChanged(int width, int height) {
		SessionListener session = (SessionListener)view;
		int duration = session.getSessionCount();
		int position = session.getSessionIndex();
		if (duration >= position) {
			int temp = position;
			position = duration;
			duration = temp;
		}

		if (width * duration > position * height) {
			int candidate = (height * position) / width;
			// A candidate within 90% to 110% of the current value leaves it unchanged. For
			// example, a 640x360 video in 1280x720 gives 1280 and keeps the size.
			if (candidate <= duration * 90 / 100 || candidate >= duration * 110 / 100) {
				duration = candidate;
			}
		}
		else {
			int candidate = (width * duration) / height;
			if (candidate <= position * 90 / 100 || candidate >= position * 110 / 100) {
				position = candidate;
			}
		}

		((SessionListener) view).setSessionRange(position, duration);
	}

	@Override
	public final void onError(int error, PlaybackError reason) {
		Logger.error(CLASS_NAME, "error " + error + ", " + reason);
		// The first error retries once from the current position. The alert shows only if another
		// error comes before onMediaTime or onStarted resets the count.
		if (retryCount <= 0) {
			Logger.warn(CLASS_NAME, "received media error, retrying...");
			// The retry resumes from the current position rather than the start.
			long position = player.getPosition();
			// pre-buffer movie at same position
			lastPosition = position;
			player.seek(position);
			++retryCount;
			// restart playback
			player.play();
		}
		else {
			showLoadingView();
			ResultListener listener = new PlayerErrorListener(this);
			// The second error shows a final alert with PlayerErrorListener and reports the
			// numeric error code.
			scheduleAlert(ClubStrings.appName, -1, "Unable to stream the movie. Please try again later.", listener, true);
			MoviesReporter.reportPlayerError(Integer.toString(error));
		}
	}

	@Override
	public final void onEndOfMedia(long state) {
		Logger.debug(CLASS_NAME, "endOfMedia " + state);
		// A later saveProgress then stores position 0.
		ended = true;
		dismissLoading();
	}

	@Override
	public final void layout(View2 caller, int event, int keyCode) {
		// Only keyCode decides here; the event value matters only for the base handler in default.
		switch (keyCode) {
			// play/pause toggle
			case 38:
				int state = player.getState();
				// State 4 pauses; any other state calls stop, first showing the buffering message
				// for states 2 or 3.
				if (state == 4) {
					player.pause();
				}
				else {
					if (state == 3 || state == 2) {
						onBuffering(true);
					}
					player.stop();
				}
				break;
				
			// rewind button is seek -30 seconds
			case 39:
				// A position of 20000 gives -10000, which is clamped to 0.
				long newTime = player.getPosition() - 30000;
				if (newTime < 0) {
					newTime = 0;
				}
				player.seek(newTime);
				break;
				
			case 40:
				long currentTime = player.getPosition();
				if (chapterStarts != null && !isTrailer) {
					// jump to next defined chapter
					for (int i = 0, len = chapterStarts.length; i < len; i++) {
						if (currentTime < chapterStarts[i]) {
							player.seek(chapterStarts[i]);
							return;
						}
					}
				}
				
				// Also shown for trailers and for movies without chapters.
				app.displayToast("You are already on the last chapter");
				break;
				
			// store the current position
			case 47:
				saveProgress();
				break;
				
			default:
				super.layout(caller, event, keyCode);
				break;
		}
	}

	@Override
	public final void onResult(Dialog2 dialog, int result) {
		if (result == 1) {
			// user chose to continue streaming on this device
			ResultHandler handler = new ResultHandler(this, null, 81);
			// The handler is built with code 81, which handleMessage answers by calling
			// player.stop.
			showInfo(UrlFactory.streamingSetUrl(movieId), handler, false);
		}
		else if (result == 2) {
			// Any result other than 1 or 2 does nothing.
			dismissLoading();
		}
	}

	@Override
	public final void handleMessage(Message2 msg) {
		switch (msg.what) {
			case 81:
				player.stop();
			break;
			// movie already streaming on another device
			case 82:
				// pause playback while the dialog is shown
				player.pause();
				app.showAlertWithButtons(
					null, 
					0, 
					"Your account is already streaming a movie on another device. Streaming this movie here will stop playback on all other devices.", 
					"Continue", 
					ClubStrings.cancelLabel, 
					null, 
					null, 
					this
				);
			break;
			case 54:
				if (!isTrailer) {
					dismissLoading();
				}
			break;
			// movie already downloaded on another device
			case 84:
				player.pause();
				app.showAlertWithButtons(
						null, 
						0, 
						"Your account has already downloaded this movie on another device. Downloading will stop playback of this movie on all other devices until you delete this movie.", 
						null, 
						ClubStrings.closeLabel, 
						null, 
						null, 
						this
				);
			break;
			case 87:
				if (player.getState() != 4 && player.getState() != 6) {
					app.exit();
					player.play();
				}	
			break;
			// schedule the next streaming check in one minute
			case 83:
				if (timer != null)
					timer.cancel();
				timer = Message2.obtain();
				timer.target = this;
				timer.what = 90;
				timer.sendDelayed(60000);
			break;
			// run the streaming check
			case 90:
				// Its reply comes back as code 83, which schedules the next check. This repeats
				// every minute until pause, dismissLoading or detach cancels the pending message.
				ResultHandler handler = new ResultHandler(this, null, 83);
				showInfo(UrlFactory.streamingCheckUrl(movieId), handler, false);
			break;
			// HDMI cable connected
			case 86:
				player.pause();
				app.showAlertWithButtons(
					null,
					0,
					"Please disconnect the HDMI cable to enable movie playback.",
					null,
					ClubStrings.closeLabel,
					null,
					null,
					this
				);
			break;
			case 94:
				// Pauses only in state 4; other states are left alone.
				if (this.player.getState() == 4) {
					this.player.pause();
				}
			break;
			default:
				super.handleMessage(msg);
			break;
		}
	}

	@Override
	public final void onPlayingChanged(boolean state) {
	}

	@Override
	protected final boolean isAccountVisible() {
		return false;
	}

	@Override
	public final boolean isViewAllowed(View2 view) {
		// The casts to SessionListener throughout this class rely on this check.
		return view instanceof SessionListener;
	}

	@Override
	public final void resume() {
		super.resume();
		// A positive value is a pending seek. saveProgress also writes this field whenever it
		// stores a bookmark.
		if (resumeTime > 0) {
			// restore movie timestamp
			player.seek(resumeTime);
			resumeTime = 0;
		}
		
		if (wasPaused) {
			onBuffering(true);
			player.stop();
			wasPaused = false;
			
			if (timer != null)
				timer.cancel();
			timer = Message2.obtain();
			timer.target = this;
			timer.what = 90;
			timer.sendDelayed(60000);
		}
	}

	@Override
	public final void onBuffering(boolean state) {
		Logger.debug(CLASS_NAME, "playerBuffering " + state);
		// ignore requests received after onDetach
		if (view != null) {
			if (state) {
				view.showMessage(ClubStrings.appName, ClubStrings.bufferingMessage);
			}
			else {
				view.showLoading();
			}
		}
	}

	@Override
	public final void onMediaTime(long state) {
		Logger.debug(CLASS_NAME, "mediaTime " + state);
		// ignore requests received after onDetach
		if (view != null) {
			// round seconds down
			((SessionListener) view).onSessionEnd(state / 1000);
		}
		
		// reset the retry count once playback moves away from the retry position
		if (state < lastPosition - 1000 || state > lastPosition + 1000) {
			// With lastPosition 30000, times from 29000 to 31000 keep the count, and 31500 resets
			// it. The view gets the time in whole seconds, so 65900 becomes 65.
			retryCount = 0;
		}
	}

	/**
	 * Releasing the player and cancelling the pending check come before the base detach.
	 */
	@Override
	public final void detach() {
		// stop streaming video to release handles
		player.release();
		// remove timeout
		if (timer != null) {
			timer.cancel();
		}
		Message2.removeListener(this);
		super.detach();
	}

	@Override
	public final void onClosed(long state) {
		Logger.debug(CLASS_NAME, "playerClosed " + state);
	}

	@Override
	public final void onPaused(long state) {
		Logger.debug(CLASS_NAME, "playerPaused " + state);
		// ignore requests received after onDetach
		if (view != null) {
			((SessionListener) view).setSessionActive(true);
		}
	}

	@Override
	public final void pause() {
		super.pause();
		// Whether the player was in state 2 or 4 is recorded before pausing, so resume can act on
		// it. The check is then cancelled, and a bookmark is saved.
		int state = player.getState();
		if (2 == state || state == 4) {
			wasPaused = true;
		}
		
		player.pause();
		
		if (timer != null)
			timer.cancel();
		
		// update bookmark with current time
		saveProgress();
	}

	@Override
	public final void onStarted(long state) {
		Logger.debug(CLASS_NAME, "playerStarted " + state);
		// reset the retry count after streaming succeeds
		retryCount = 0;

		SessionListener session = (SessionListener) view;
		// The view gets the total length and the current time in whole seconds, then the buffering
		// message is replaced.
		if (session != null) {
			// round milliseconds down
			session.onSessionStart(player.getDuration() / 1000);
			session.onSessionEnd(state / 1000);
			onBuffering(false);
			session.setSessionActive(false);
		}
		// Don't want to report if it's a trailer, only the main movie.
		if (!isTrailer) {
			// schedule the periodic streaming check, replacing one scheduled by an earlier start
			if (timer != null)
				timer.cancel();
			// Scheduled only for the main movie, one minute after each start.
			timer = Message2.obtain();
			timer.target = this;
			timer.what = 90;
			timer.sendDelayed(60000);
		}
	}

	@Override
	public final void dismissLoading() {
		// Cancelling here stops further streaming checks once the screen is dismissed.
		if (timer != null)
			timer.cancel();
		super.dismissLoading();
	}

	@Override
	public final void onSeekComplete(long state) {
		Logger.debug(CLASS_NAME, "setTime " + state);
	}

	@Override
	public final void setTimestamp(long time) {
		// Converts seconds to milliseconds; for example, 90 seeks to 90000.
		player.seek(time * 1000);
	}
}
