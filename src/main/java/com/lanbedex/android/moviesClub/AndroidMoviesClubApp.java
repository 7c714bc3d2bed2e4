/*
 * Adapts the shared movie-club app base to Android. It turns screen and listener requests into
 * BaseMovieIntent objects aimed at specific activities, shows dialogs and toasts, and routes
 * playback, billing and settings calls through the hosting NativeApplication. The constructor sets
 * inherited state that later calls read: emptyText gets a persisted random id, title may get the
 * handset's current APN, and premium records whether an HDMI status handler exists. isApnMismatch
 * reads title and updateProgress reads premium. Most getters call getCurrentActivity first, so
 * they need an activity in the foreground; showScreen then links each intent to its presenter
 * through BaseActivity.viewListeners.
 */
package com.lanbedex.android.moviesClub;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.lanbedex.android.clientapi.DialogCallback;
import com.lanbedex.android.clientapi.NativeApplication;
import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.moviesClub.activity.AccountSettingActivity;
import com.lanbedex.android.moviesClub.activity.CarrierBillingResultActivity;
import com.lanbedex.android.moviesClub.activity.ChangeCreditCardActivity;
import com.lanbedex.android.moviesClub.activity.CompanionDevicesActivity;
import com.lanbedex.android.moviesClub.activity.CompanionMdnActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmCarrierBillingActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmCarrierPlanChangeActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmPlanChangeActivity;
import com.lanbedex.android.moviesClub.activity.ConfirmRentalActivity;
import com.lanbedex.android.moviesClub.activity.HomeActivity;
import com.lanbedex.android.moviesClub.activity.HtmlViewActivity;
import com.lanbedex.android.moviesClub.activity.JoinClubActivity;
import com.lanbedex.android.moviesClub.activity.MDNSubscriptionPasscodeActivity;
import com.lanbedex.android.moviesClub.activity.MovieChaptersActivity;
import com.lanbedex.android.moviesClub.activity.MovieDetailsActivity;
import com.lanbedex.android.moviesClub.activity.MoviesListActivity;
import com.lanbedex.android.moviesClub.activity.MoviesSigninActivity;
import com.lanbedex.android.moviesClub.activity.MyAccountActivity;
import com.lanbedex.android.moviesClub.activity.PlayerActivity;
import com.lanbedex.android.moviesClub.activity.TermsOfServiceActivity;
import com.lanbedex.android.moviesClub.activity.TwinMovieListActivity;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.android.moviesClub.billing.BillingResponse;
import com.lanbedex.android.moviesClub.billing.CarrierBilling;
import com.lanbedex.android.moviesClub.media2.HeadphoneBroadcastReceiver;
import com.lanbedex.android.moviesClub.media2.MediaManager;
import com.lanbedex.android.moviesClub.receiver.LgHDMIEventReceiver;
import com.lanbedex.android.moviesClub.util.Base64Decoder;
import com.lanbedex.android.moviesClub.util.MoviesClubResourcesBean;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.billing.BaseSession;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.player.Player;
import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.controller.MovieChaptersController;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.listener.CreditCardFormView;
import com.lanbedex.app.listener.DetailListener;
import com.lanbedex.app.listener.InfoSource;
import com.lanbedex.app.listener.MessageListener;
import com.lanbedex.app.listener.NetworkListener;
import com.lanbedex.app.listener.OptionListener;
import com.lanbedex.app.listener.PlaybackListener;
import com.lanbedex.app.listener.PlayerListener;
import com.lanbedex.app.listener.ProfileListener;
import com.lanbedex.app.listener.ProfileSource;
import com.lanbedex.app.listener.ScreenListener;
import com.lanbedex.app.listener.SeekListener;
import com.lanbedex.app.listener.SessionListener;
import com.lanbedex.app.listener.TextSource;
import com.lanbedex.app.listener.HtmlPageListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.club.request.RequestParams;
import com.lanbedex.moviesclub.billing.SubscriptionHandler;

import app.collect.MediaLinkSink;

import java.security.SecureRandom;
import java.util.List;

public final class AndroidMoviesClubApp extends MoviesAppBase {
    /**
     * Host application used for activity starts, receiver registration, dialogs and finishing
     * activities.
     */
    private final NativeApplication application;
    private final Resources resources;
    /**
     * Created lazily and then reused by displayToast, so a later message replaces the text of this
     * one toast instead of making another.
     */
    private Toast toast;
    
    AndroidMoviesClubApp(final NativeApplication application) {
        this.application = application;
        this.resources = application.getResources();
        
        // The id is read from preferences first, so a value stored on an earlier run is kept; null
        // means none has been stored yet.
        emptyText = PrefUtil.getStringPreference(
        		getAppName(),
        		"com.lanbedex.common.movies.MoviesApp.deviceId", null);
        if (emptyText == null) {
	        // A negative random draw is negated, e.g. -42 becomes 42, before it is turned into the
	        // stored string.
	        Long id = new SecureRandom().nextLong();
	        if (id < 0L) {
	        	id = Long.valueOf(id * -1L);
	        }
	        emptyText = id.toString();
	        // Saved under the same key it was read from, so the next construction takes the read
	        // path and keeps this id.
	        PrefUtil.setStringPreference(
	        		getAppName(), 
	        		"com.lanbedex.common.movies.MoviesApp.deviceId", emptyText);
        }
        
        final AppProperties props = AppProperties.getInstance();
        final String cobrand = props.getRequired("cobrand");
        // Only this one cobrand reads the APN; for any other, title is not touched here.
        if (cobrand != null && "ATT".equals(cobrand)) {
            final ContentResolver resolver = this.application.getContentResolver();
            final Uri apns = Uri.parse("content://telephony/carriers");
            final String current = "current=1";
            // Asks the telephony carriers provider for the apn column of rows marked current=1;
            // only the first row is read.
            final Cursor cursor = resolver.query(apns, new String[]{"apn"}, current, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor leaves title as it was, while a null cursor clears it in the
                    // else branch.
                    if (cursor.moveToFirst()) {
                        title = cursor.getString(0);
                    }
                } catch (final Exception e) {
                    Logger.error("AndroidMoviesApp", "Error accessing APN from handset:", e);
                } finally {
                    // Closing in finally releases the cursor even when reading the column throws.
                    cursor.close();
                }
            } else {
                title = null;
            }
        }
        
        final PackageManager packageManager = this.application.getPackageManager();
        // Counts the activities that would resolve the HDMI status request intent; only
        // default-category matches are returned.
        final List activities = packageManager.queryIntentActivities(
                new Intent("com.lge.bridge.HDMI_STATUS_REQUEST"),
                PackageManager.MATCH_DEFAULT_ONLY);
        // premium is true when at least one activity answers the HDMI status request action.
        // updateProgress picks its path from this flag.
        premium = activities.size() > 0;
        if (premium) {
        	Logger.debug("AndroidMoviesApp", "Registering Lg HDMI receiver");
        	LgHDMIEventReceiver.register(this.application);
        }
        
        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to leave headphones, e.g.
        // on unplugging, and the receiver is tied to the application context.
        this.application.registerReceiver(
        		new HeadphoneBroadcastReceiver(),
        		new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * Get the current foreground activity.
     * @return the current foreground activity
     */
    private BaseActivity getCurrentActivity() {
    	final BaseActivity currentActivity = application.getTopActivity();
    	if (currentActivity == null) {
    		// Throwing here rather than returning null makes each caller that builds an intent or
    		// starts an activity from the top activity fail with IllegalStateException when none
    		// is on top.
    		throw new IllegalStateException("cannot get the current activity");
    	}
		return currentActivity;
	}
    
    /** {@inheritDoc} */
	@Override protected final ProgressView getProgressView() {
    	// Each of these getters builds a new BaseMovieIntent from the top activity to one fixed
    	// activity class; nothing is cached, so two calls give two separate intents.
    	return new BaseMovieIntent(getCurrentActivity(), MyAccountActivity.class);
	}
    
    /** {@inheritDoc} */
    @Override protected final HtmlPageListener getHtmlPageListener() {
        return new BaseMovieIntent(getCurrentActivity(), HtmlViewActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final NetworkListener getNetworkListener() {
    	return new BaseMovieIntent(getCurrentActivity(), ConfirmPlanChangeActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final OptionListener getOptionListener() {
    	return new BaseMovieIntent(getCurrentActivity(), ConfirmCarrierPlanChangeActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final ProfileListener getProfileListener() {
    	return new BaseMovieIntent(getCurrentActivity(), JoinClubActivity.class);
    }
    
    /** Asks the user to accept the terms of service. */
    public final void showTermsOfService() {
    	// The dialog is shown only when the host is an AndroidMoviesClub; its result goes to
    	// TermsDialogListener.
    	if (application instanceof AndroidMoviesClub) {
			showAlertWithButtons(
					"Terms of Service", Color.WHITE,
					"You must agree to the Example Media Terms of Service before using this application.\n",
					ClubStrings.acceptLabel,	ClubStrings.declineLabel, null, null,
					new TermsDialogListener(this));
    	}
    }
    
    /** {@inheritDoc} */
    @Override protected final InfoSource getInfoSource() {
    	return new BaseMovieIntent(getCurrentActivity(), TermsOfServiceActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final ProfileSource getProfileSource() {
    	return new BaseMovieIntent(getCurrentActivity(), MDNSubscriptionPasscodeActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final SessionListener getSessionListener() {
        return new BaseMovieIntent(getCurrentActivity(), PlayerActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final DetailListener getDetailListener() {
    	return new BaseMovieIntent(getCurrentActivity(), MovieChaptersActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final PlaybackListener getPlaybackListener() {
        return new BaseMovieIntent(getCurrentActivity(), AccountSettingActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final MessageListener getMessageListener() {
    	return new BaseMovieIntent(getCurrentActivity(), CompanionDevicesActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final TextSource getTextSource() {
    	return new BaseMovieIntent(getCurrentActivity(), CompanionMdnActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override public final boolean isCompanionEnabled() {
    	// Both checks must hold: the cobrand must match and enable_companion must be true, which
    	// defaults to false when unset.
    	final AppProperties props = AppProperties.getInstance();
    	final String cobrand = props.getRequired("cobrand");
    	final boolean enableCompanion = props.getBoolean("enable_companion", false);
    	return "ATT".equals(cobrand) && enableCompanion;
    }
    
    /** {@inheritDoc} */
    @Override public final boolean hasCompanionMdn() {
    	// Short-circuits, so the MDN is not checked at all when companion support is off.
    	return isCompanionEnabled() && SubscriptionController.hasValidMdn();
    }

    /** {@inheritDoc} */
    @Override protected final SeekListener getSeekListener() {
    	return new BaseMovieIntent(getCurrentActivity(), TwinMovieListActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final ProgressView createRootView() {
    	return new BaseMovieIntent(getCurrentActivity(), MoviesListActivity.class);
    }
    
    /** {@inheritDoc} */
    @Override protected final ScreenListener getScreenListener() {
        return new BaseMovieIntent(getCurrentActivity(), MoviesSigninActivity.class);
    }

    /** {@inheritDoc} */
    @Override public final boolean isHomeActivity() {
        // False for any other activity type; throws when no activity is on top.
        return (getCurrentActivity() instanceof HomeActivity);
    }
    
    /** {@inheritDoc} */
    @Override protected final SubscriptionHandler createSubscriptionHandler(final BaseSession session) {
        // Each session gets its own BillingResponse handler.
        return new BillingResponse(session);
    }

    /** {@inheritDoc} */
    @Override public final Dialog2 createAlert(
            final String message, final int textColor,
            final String title, final String positiveButtonLabel,
            final String negativeButtonLabel,
            final String neutralButtonLabel, final String neutralButtonUrl,
            final ResultListener callback,
            final String positiveTextMessage,
            final String neutralTextMessage) {
        // The alert is drawn by AndroidMoviesClub.showMessageDialog with a new resources bean; for
        // any other host nothing is shown.
        if (application instanceof AndroidMoviesClub) {
            ((AndroidMoviesClub) application).showMessageDialog(message, textColor, title,
            		positiveButtonLabel, negativeButtonLabel, neutralButtonLabel, neutralButtonUrl, callback,
					new MoviesClubResourcesBean(), positiveTextMessage, neutralTextMessage);
        }
        
        // Null is returned on both paths, so callers get no Dialog2 handle from this method.
        return null;
    }
    
    /** {@inheritDoc} */
    @Override public final String formatMessage(final MessageHandler handler) {
        // The one-argument form shows the MDN by passing true.
        return formatMessage(handler, true);
    }
    
    /** {@inheritDoc} */
    @Override public final String formatMessage(final MessageHandler handler,
            final boolean showMdn) {
        // The resolved text is prefixed with a label, e.g. a result of 5551234 gives "Phone
        // Number: 5551234".
        final String subscriber = SubscriptionController.resolveMdnOrClear(handler, showMdn);
        return "Phone Number: " + subscriber;
    }
    
    /** {@inheritDoc} */
    @Override public final void updateProgress(final int messageId, final int bitKey) {
        // The parameters are not read; the path depends only on the premium flag set in the
        // constructor.
        if (premium) {
        	// For LG, set the message ids.
        	LgHDMIEventReceiver.setHdmiCodes(88, 89);
            final Intent lgIntent = new Intent("com.lge.bridge.HDMI_STATUS_REQUEST");
        	application.sendBroadcast(lgIntent);
        } else {
        	// Without an HDMI handler, message 89, the same value passed as the second HDMI code
        	// above, is broadcast directly with Integer.MIN_VALUE in both int slots.
        	Message2.broadcastMessage(89, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    protected final void launchVideo(final Movie movie,
            MediaLinkSink sink, final String connectionString,
            final boolean playLocal) {
        final String streamQuality = getStreamQuality();
        final RequestParams params = new RequestParams();

        // KEY is "true" when streaming a movie for which MovieChaptersController.hasOption returns
        // true at the current quality, or when playing a 3D movie locally; e.g. local play of a
        // non-3D movie gives "false".
        if ((!playLocal && MovieChaptersController.hasOption(streamQuality, movie)) ||
                (playLocal && movie.isThreeD)) {
            params.put(RequestParams.KEY, "true");
        } else {
            params.put(RequestParams.KEY, "false");
        }
	
        final MediaManager mediaManager =
        		MediaManager.getInstance(application);
        // The source is set on the MediaManager singleton, the same object getPlayer returns,
        // before the base launch runs.
        mediaManager.setMediaSource(params);
	
        super.launchVideo(movie, sink, connectionString, playLocal);
    }
    
    /** {@inheritDoc} */
    @Override public final Object getSetting(final int settingId) {
        // Settings share the id space of getResource, so only the ids it maps yield a drawable.
        return getResource(settingId);
    }
    
    /** {@inheritDoc} */
    @Override public final String getVersion() {
    	return application.getAppVersion();
   }

    /** {@inheritDoc} */
    @Override
    public final void quit(final String message) {
        // The base quit runs first, then every activity of the host is finished.
        super.quit(message);
        application.finishAllActivities();
    }
    
    /** {@inheritDoc} */
    @Override
    public final byte[] transformKey(final byte[] encoded) {
        // Base64 in android.util exists from API level 8, Froyo; older devices use the bundled
        // Base64Decoder with flag 0.
        return AndroidUtil.isFroyoOrLater
                ? Base64.decode(encoded, Base64.DEFAULT)
                : Base64Decoder.decode(encoded, 0);
    }

    /** {@inheritDoc} */
    @Override protected final void showScreen(final View2 view, final BasePresenter screen) {
        // The presenter's identity hash is the key: it goes both into the intent extra and into
        // the static viewListeners map, tying the started activity to this presenter.
        final int viewListenerIndex = System.identityHashCode(screen);
        // Works only for views built by the getters above, which are BaseMovieIntent objects; any
        // other View2 makes this cast throw ClassCastException.
        final BaseMovieIntent intent = (BaseMovieIntent) view;
        intent.putExtra("com.lanbedex.android.clientapi.activity.BaseActivity.BaseViewListenerKey",
        		viewListenerIndex);
        BaseActivity.viewListeners.put(viewListenerIndex, screen);
        final Activity currentActivity = application.getTopActivity();
        final BasePresenter currentScreen = getCurrentScreen();
        // An activity is started from the top activity only when the current screen is still
        // attached; otherwise the application context is used.
        if (currentActivity != null && currentScreen != null &&
        		currentScreen.isAttached()) {
            currentActivity.startActivity(intent);
        } else {
            // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
            // context.
            application.startActivity(intent.withFlags(
            		Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** {@inheritDoc} */
    @Override public final Dialog2 createDialog(final String title,
            final int messageColor, final String message,
            final String positiveButtonLabel, final String negativeButtonLabel,
            final String neutralButtonLabel, final String neutralButtonUrl,
            final ResultListener l) {
        final NativeApplication nativeApp = application;
        final MoviesClubResourcesBean res = new MoviesClubResourcesBean();
        final BaseActivity foregroundActivity = nativeApp.getTopActivity();

        BasePresenter currentScreen = null;
        // This local application is the BaseApp singleton and hides the field; nativeApp keeps the
        // field.
        final BaseApp application = BaseApp.getInstance();
        if (application != null) {
	        currentScreen = application.getCurrentScreen();
        }
        
        // An in-activity dialog needs an attached screen and a foreground activity that is not
        // finishing; if either fails, the host shows a dialog activity instead.
        if (currentScreen != null && currentScreen.isAttached() &&
        		foregroundActivity != null && !foregroundActivity.isFinishing()) {
        	// The listener is wrapped in DialogCallback for the in-activity path, while the
        	// dialog-activity path below takes it unwrapped.
        	nativeApp.createDialog(foregroundActivity, title, messageColor,
	                 message, positiveButtonLabel, negativeButtonLabel, neutralButtonLabel, neutralButtonUrl, 
	                 new DialogCallback(l), res);
        } else {
        	nativeApp.showDialogActivity(title, messageColor, message,
	                positiveButtonLabel, negativeButtonLabel, neutralButtonLabel, neutralButtonUrl,
	                l, res);
        }

        // As in createAlert, null is returned on both paths.
        return null;
    }
    
    /** {@inheritDoc} */
    @Override public final Object getResource(final int resourceId) {
        Drawable resourceImage = null;
        try {
        	// -1 stays in place for any id the switch does not map.
        	int id = -1;
        	switch (resourceId) {
        	case R.drawable.list_divider:
        		id = R.drawable.option_exit;
        		break;
        	case R.drawable.list_bkgd:
        		id = R.drawable.option_about;
        		break;
        	case R.drawable.list_focus_background:
        		id = R.drawable.option_help;
        		break;
        	case R.drawable.generic_button:
        		id = R.drawable.default_banner;
        		break;
        	case R.drawable.generic_non:
        		id = R.drawable.default_boxart;
        		break;
        	case R.drawable.club_hit:
        		id = R.drawable.default_chapter_icon;
        		break;
        	case R.drawable.list_row_active:
            	id = R.drawable.option_my_account;
            	break;
        	default:
        		// After the warning, getDrawable is still called with -1, which raises
        		// Resources.NotFoundException; the catch logs it and null is returned.
        		Logger.warn("AndroidMoviesApp", "getDrawableResourceId: returning "
                        + "-1 for " + Integer.toHexString(resourceId));
        	}
            // Each case swaps the requested id for another drawable, e.g. R.drawable.generic_non
            // loads R.drawable.default_boxart.
            resourceImage = resources.getDrawable(id);
        } catch (final Resources.NotFoundException e) {
            Logger.error("AndroidMoviesApp", "getResourceImage: Unable to load image for id: 0x"
                    + Integer.toHexString(resourceId));
        }
        
        // Null when the id is unmapped or the drawable cannot be found.
        return resourceImage;
    }

    /** {@inheritDoc} */
    @Override protected final View2 createBillingView(final String iabEntryId) {
        final Intent intent = new BaseMovieIntent(getCurrentActivity(),
                ConfirmCarrierBillingActivity.class);
        // The extra names a layout built from the entry id, e.g. entry "gold" gives
        // "confirm_carrier_billing_gold".
        intent.putExtra("layout_id", "confirm_carrier_billing_" + iabEntryId);
        // A BaseMovieIntent is both an Intent and a View2, so it can be returned as the view.
        return (View2) intent;
    }
    /** {@inheritDoc} */
    @Override protected final View2 createCarrierView(final String iabEntryId) {
        final Intent intent = new BaseMovieIntent(getCurrentActivity(),
                CarrierBillingResultActivity.class);
        // Same naming scheme as the billing view, e.g. "gold" gives "carrier_billing_result_gold".
        intent.putExtra("description_id", "carrier_billing_result_" + iabEntryId);
        return (View2) intent;
    }

    /** {@inheritDoc} */
    @Override public final void exit() {
        // exit finishes the current activity, while shutdown below finishes the top activity; the
        // host decides what each one covers.
        application.finishCurrentActivity();
    }

    /** {@inheritDoc} */
    @Override public final void shutdown() {
        application.finishTopActivity();
    }

    /** {@inheritDoc} */
    @Override public final void openExternalUrl(final String url) {
        // Opens the URL with ACTION_VIEW from the top activity, so whichever app handles the
        // scheme shows it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getCurrentActivity().startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override public final void restart() {
    	final BaseActivity currentActivity = getCurrentActivity();
    	Intent intent = new Intent(
    			currentActivity, HomeActivity.class);
    	// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in the
    	// task and brings that instance to the front.
    	intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	currentActivity.startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override public final Player getPlayer() {
        // The same MediaManager singleton that launchVideo configures.
        return MediaManager.getInstance(application);
    }

    /** {@inheritDoc} */
    @Override public final void displayToast(final String message) {
    	if (toast == null) {
    		// makeText is needed only once; after that, setText and show update the same toast.
    		toast = Toast.makeText(application, message, Toast.LENGTH_SHORT);
    	} else {
    		toast.setText(message);
    	}
    	toast.show();
    }
    
    /** {@inheritDoc} */
    @Override public final void openScreen(final int tabId) {
        final BaseActivity currentActivity = getCurrentActivity();
        Intent intent = new Intent(
        		currentActivity, HomeActivity.class);
        intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tab id rides along as "current_tab" on the same CLEAR_TOP intent restart uses.
        intent.putExtra("current_tab", tabId);
        currentActivity.startActivity(intent);
    }
    
    /** {@inheritDoc} */
    @Override public final boolean isSignedIn() {
        // Signed-in means only that a session token is present.
        return hasSessionToken();
    }

    /** {@inheritDoc} */
    @Override public final boolean isNetworkAvailable() {
        // Connectivity comes from the platform store in PlatformRegistry.
        return PlatformRegistry.getPlatform().getStore().isConnected();
    }

    /** Playback needs the handset on an allowed access point. */
    @Override public final boolean isPlaybackAllowed() {
        // Playback is allowed exactly when isApnMismatch returns false.
        return !isApnMismatch();
    }

    /** {@inheritDoc} */
    @Override public final boolean isApnMismatch() {
    	boolean mismatch = false;
    	final AppProperties props = AppProperties.getInstance();
    	final String cobrand = props.getRequired("cobrand");
    	// Only the cobrand whose APN the constructor reads is checked; others never mismatch. There
    	// a null title is never a mismatch and a missing whitelist always is. A present whitelist
    	// must equal title exactly, e.g. title "x" with whitelist "x" gives false.
    	if (!"ATT".equals(cobrand)) {
        	mismatch = false;
    	} else {
        	final String requiredAPN = props.getRequired("current_apn_whitelist");
        	// With title "x" and whitelist "y" the strings differ, so this gives true and playback
        	// is refused.
        	mismatch = title == null ? false : requiredAPN == null || !title.equals(requiredAPN);
    	}
    	return mismatch;
    }
    
    /** {@inheritDoc} */
    @Override protected final BaseSession getSession() {
    	final BaseSession session =
    			new CarrierBilling();
    	return session;
    }
    
    /** {@inheritDoc} */
    @Override public final void openWifiSettings() {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is added.
        application.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
	/** {@inheritDoc} */
    @Override protected final CreditCardFormView getCreditCardView() {
    	// Like the other getters, this returns a new intent to the target activity and throws when
    	// no activity is on top.
    	return new BaseMovieIntent(getCurrentActivity(), ChangeCreditCardActivity.class);
    }
    
	/** {@inheritDoc} */
    @Override protected final PlayerListener getPlayerListener() {
    	return new BaseMovieIntent(getCurrentActivity(), MovieDetailsActivity.class);
    }
    
	/** {@inheritDoc} */
    @Override protected final CatalogListener getCatalogListener() {
    	return new BaseMovieIntent(getCurrentActivity(), ConfirmRentalActivity.class);
    }
}
