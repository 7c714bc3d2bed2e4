/*
 * Forms the base for the movie club client. It starts the data workers, loads the icons and
 * caches, decides on billing, keeps the session token and the stored credentials, and opens every
 * screen by pairing a new controller with a view or listener that the subclass supplies.
 * initialize must run before the caches, icons or billing handler are read, because they stay null
 * until then. Video launch chooses a stream by the stored quality or by the lowest bitrate.
 * loadKeys keeps two keys in memory after reading them from, or writing them as split shares to,
 * the platform's data stores.
 */
package com.lanbedex.club.text;

import app.collect.MediaLinkSink;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.crypto.SecretSplitter;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.data.handler.DataSourceFactory;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.player.Player;
import com.lanbedex.billing.BaseSession;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.util.ByteUtils;
import com.lanbedex.util.IOUtil;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.moviesclub.billing.SubscriptionHandler;
import com.lanbedex.cache.ContentCache;
import com.lanbedex.cache.ExpiringHolder;
import com.lanbedex.cache.MemoryCache;
import com.lanbedex.controller.AccountHistoryController;
import com.lanbedex.controller.BaseController;
import com.lanbedex.controller.CarrierBillingResultController;
import com.lanbedex.controller.ChangeClubPlanController;
import com.lanbedex.controller.ChangeCreditCardController;
import com.lanbedex.controller.CompanionDevicesController;
import com.lanbedex.controller.CompanionSetupController;
import com.lanbedex.controller.ConfirmCarrierBillingController;
import com.lanbedex.controller.ConfirmCarrierPlanChangeController;
import com.lanbedex.controller.ConfirmPlanChangeController;
import com.lanbedex.controller.ConfirmRentalController;
import com.lanbedex.controller.FolderMovieListController;
import com.lanbedex.controller.HtmlPageController;
import com.lanbedex.controller.JoinClubController;
import com.lanbedex.controller.MovieChaptersController;
import com.lanbedex.controller.MovieDetailsController;
import com.lanbedex.controller.MovieSearchController;
import com.lanbedex.controller.MyAccountController;
import com.lanbedex.controller.PlayerController;
import com.lanbedex.controller.SignInController;
import com.lanbedex.controller.TermsOfServiceController;
import com.lanbedex.controller.WifiDownloadSettings;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.listener.CreditCardFormView;
import com.lanbedex.app.listener.DetailListener;
import com.lanbedex.app.listener.HtmlPageListener;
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
import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.ClubPlan;
import com.lanbedex.app.model.Customer;
import com.lanbedex.app.model.License;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieStream;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.reporting.MoviesReporter;
import platform.io.file.store.DataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MoviesAppBase extends BaseApp {
    public static License sharedTable;
    /**
     * Loaded in initialize and null before that call; the static getters below return them as they
     * are.
     */
    private static Object nonIcon;
    private static Object clubHitIcon;
    private static Object buttonIcon;
    /**
     * Names of the stores that hold the key shares, prefixed with the platform app id so each app
     * has its own set; they are computed once, when the class is initialized.
     */
    private static final String binAKey = (PlatformRegistry.getPlatform().getAppId() + "bina");
    private static final String binBKey = (PlatformRegistry.getPlatform().getAppId() + "binb");
    private static final String binCKey = (PlatformRegistry.getPlatform().getAppId() + "binc");
    private static final String binEKey = (PlatformRegistry.getPlatform().getAppId() + "bine");
    private static final String binFKey = (PlatformRegistry.getPlatform().getAppId() + "binf");
    private static final String binDKey = (PlatformRegistry.getPlatform().getAppId() + "bind");
    /**
     * Filled on the first loadKeys call; while both are null, loadKeys goes to storage.
     */
    private static byte[] cachedKeyA = null;
    private static byte[] cachedKeyB = null;
    public static byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Reset to false by initialize; otherwise changed only through setSessionFlag.
     */
    private boolean sessionFlag;
    public String title;
    private ContentCache registry;
    private MemoryCache tracker;
    private boolean billingEnabled;
    private String billingMethod;
    private boolean clubFeatures;
    private String billingMethodName;
    private SubscriptionHandler billing;
    /**
     * Volatile so hasSessionToken sees a token set on another thread through the synchronized
     * setSessionToken without taking the lock.
     */
    private volatile String sessionToken;
    /**
     * Created on first use by getDataCache and then reused for the life of this object.
     */
    private ExpiringHolder dataCache = null;
    /**
     * No code here sets it to true; it is protected so subclasses can.
     */
    protected boolean premium = false;
    public String emptyText = "";

    protected abstract InfoSource getInfoSource();

    public abstract Player getPlayer();

    protected abstract ProfileSource getProfileSource();

    protected abstract SeekListener getSeekListener();

    protected abstract CreditCardFormView getCreditCardView();

    protected abstract ProgressView getProgressView();

    protected abstract PlaybackListener getPlaybackListener();

    protected abstract NetworkListener getNetworkListener();

    protected abstract CatalogListener getCatalogListener();

    protected abstract MessageListener getMessageListener();

    protected abstract PlayerListener getPlayerListener();

    protected abstract HtmlPageListener getHtmlPageListener();

    protected abstract OptionListener getOptionListener();

    protected abstract SessionListener getSessionListener();

    protected abstract DetailListener getDetailListener();

    protected abstract ScreenListener getScreenListener();

    protected abstract ProfileListener getProfileListener();

    protected abstract TextSource getTextSource();

    public abstract boolean isCompanionEnabled();

    public abstract boolean hasCompanionMdn();

    public abstract boolean isHomeActivity();

    public abstract boolean isApnMismatch();

    public abstract void openWifiSettings();

    public abstract void displayToast(String message);

    protected abstract BaseSession getSession();

    public abstract boolean isPlaybackAllowed();

    public abstract boolean isSignedIn();

    public abstract void openScreen(int tabId);

    public abstract String formatMessage(MessageHandler messageHandler);

    public abstract String formatMessage(MessageHandler messageHandler, boolean showMdn);

    public abstract Dialog2 createAlert(String title, int iconId, String message, String positiveButtonLabel, String negativeButtonLabel, String neutralButtonLabel, String checkboxText, ResultListener resultListener, String viewUrl, String viewUrlDisplay);

    public abstract void updateProgress(int messageId, int bitKey);

    // Opens the address in the device's browser.
    public void openUrl(String url) {
        PlatformRegistry.getPlatform().openUrl(url);
    }

    protected abstract View2 createCarrierView(String iabEntryId);

    protected abstract View2 createBillingView(String iabEntryId);

    public abstract void openExternalUrl(String url);

    public abstract boolean isNetworkAvailable();

    /**
     * Refreshing builds a fresh account screen through showMyAccount rather than updating one
     * already shown.
     */
    public void refreshAccount() {
        showMyAccount();
    }

    public abstract byte[] transformKey(byte[] bArr);

    /**
     * Calls setMaxConnections(0, 2) and starts the data workers as soon as the app object exists;
     * initialize repeats both steps and also sets pool 1. A missing or empty movies_user_agent
     * property skips setUserAgent, so the handler keeps whatever user agent it had.
     */
    public MoviesAppBase() {
        DataSourceFactory instance = DataSourceFactory.getInstance();
        instance.setMaxConnections(0, 2);
        DataManager.startWorkers();
        String property = AppProperties.getInstance().getProperty("movies_user_agent", null);
        if (property != null && property.length() > 0) {
            MspotDataHandler.setUserAgent(property);
        }
    }

    /**
     * Casts the shared BaseApp instance, so a running app that is not a MoviesAppBase causes a
     * ClassCastException here.
     */
    public static final MoviesAppBase getInstance2() {
        return (MoviesAppBase) instance;
    }

    public static final Object getNonIcon() {
        return nonIcon;
    }

    public static final Object getClubHitIcon() {
        return clubHitIcon;
    }

    public static final Object getButtonIcon() {
        return buttonIcon;
    }

    /**
     * Must run before getRegistry, getTracker, getBilling or the icon getters return anything
     * non-null, since all of them are only set here.
     */
    public final void initialize() {
        DataSourceFactory instance = DataSourceFactory.getInstance();
        instance.setMaxConnections(0, 2);
        instance.setMaxConnections(1, 2);
        DataManager.startWorkers();
        nonIcon = BaseApp.instance.getSetting(R.drawable.generic_non);
        clubHitIcon = BaseApp.instance.getSetting(R.drawable.club_hit);
        buttonIcon = BaseApp.instance.getSetting(R.drawable.generic_button);
        this.registry = new ContentCache();
        this.tracker = new MemoryCache();
        AppProperties properties = AppProperties.getInstance();
        this.clubFeatures = properties.getBoolean("club_features", true);
        this.billingMethodName = properties.getProperty("billing_method", null);
        // Billing stays off when billing_method is missing, empty or equal to the built-in method
        // name in any letter case; any other value turns it on.
        if (this.billingMethodName == null || this.billingMethodName.length() == 0 || this.billingMethodName.compareToIgnoreCase("mspot") == 0) {
            this.billingEnabled = false;
        } else {
            this.billingEnabled = true;
        }
        // A SubscriptionHandler is built only when billing is on, so getBilling returns null
        // otherwise, while billingMethodName keeps the raw property either way.
        if (this.billingEnabled) {
            this.billingMethod = this.billingMethodName;
            this.billing = createSubscriptionHandler(getSession());
        }
        this.sessionFlag = false;
    }

    public final boolean hasSessionToken() {
        return this.sessionToken != null;
    }

    public final SubscriptionHandler getBilling() {
        return this.billing;
    }

    /**
     * Clears the token both here and in the data handler, then the cached account objects. Unlike
     * setSessionToken(null), it leaves the reporter's session key as it was.
     */
    public final void clearSession() {
        this.sessionToken = null;
        MspotDataHandler.setSession(null);
        clearPurchaseState();
    }

    // Drops the account data a purchase changes, so each is loaded again; the sign-in stays.
    public final void clearPurchaseState() {
        Customer.setInstance(null);
        Checkout.setInstance(null);
        SessionHolder.setCurrent(null);
    }

    /**
     * Null until a quality is stored; launchVideo then falls back to the lowest-bitrate stream.
     */
    public final String getStreamQuality() {
        return PrefUtil.getStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.stream_quality", null);
    }

    /**
     * Both credentials come from the keys that saveCredentials writes, and each is null until it
     * has been saved.
     */
    public final String getUserEmail() {
        return PrefUtil.getStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_email", null);
    }

    public final String getUserPassword() {
        return PrefUtil.getStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_password", null);
    }

    public final ContentCache getRegistry() {
        return this.registry;
    }

    public final MemoryCache getTracker() {
        return this.tracker;
    }

    public final ExpiringHolder getDataCache() {
        if (this.dataCache == null) {
            this.dataCache = new ExpiringHolder();
        }
        return this.dataCache;
    }

    public final boolean isBillingEnabled() {
        return this.billingEnabled;
    }

    public final boolean isClubFeatures() {
        return this.clubFeatures;
    }

    public final boolean isPremium() {
        return this.premium;
    }

    public final boolean isSessionFlag() {
        return this.sessionFlag;
    }

    public final String getBillingMethodName() {
        return this.billingMethodName;
    }

    /**
     * Overridable factory, called from initialize only when billing is on, with the session the
     * subclass supplies.
     */
    protected SubscriptionHandler createSubscriptionHandler(BaseSession baseSession) {
        return new SubscriptionHandler(baseSession);
    }

    /**
     * Mode 0 sign-in, prefilled with the saved email, that is handed owner and message through
     * setOwner before it is shown.
     */
    public final void showSignInForOwner(BaseController owner, int message) {
        ScreenListener screenListener = getScreenListener();
        SignInController signInController = new SignInController(0);
        signInController.setEmail(getUserEmail());
        signInController.setOwner(owner, message);
        showScreen(screenListener, signInController);
    }

    public final void showJoinClub(Movie movie) {
        showScreen(getProfileListener(), new JoinClubController(movie));
    }

    // Without a stored quality the movie has (or for the other stream set), the lowest-bitrate stream is used.
    protected void launchVideo(Movie movie, MediaLinkSink streams, String startTime, boolean trailer) {
        MovieStream movieStream;
        String streamUri;
        String streamLanguage;
        int i = 0;
        MovieStream movieStream2 = null;
        // An empty stream set ends in an error alert instead of a player screen.
        if (streams.size() > 0) {
            String streamQuality = getStreamQuality();
            // A trailer always goes through the bitrate scan; a movie does so only when no quality
            // is stored or it has no stream for the stored quality.
            if (trailer || streamQuality == null || movie.findStream(streamQuality, trailer) == null) {
                String[] streamNames = movie.getStreamNames(trailer);
                // With no stream names the quality becomes null, and findStream below is asked for
                // null.
                if (streamNames.length <= 0) {
                    streamQuality = null;
                } else {
                    int length = streamNames.length;
                    // movieStream holds the lowest-bitrate stream so far and movieStream2 carries
                    // it between rounds. For bitrates 800, 300 and 500 it keeps 800, then 300,
                    // then 300; because the test is strict, a tie keeps the earlier stream.
                    while (true) {
                        movieStream = movieStream2;
                        if (i >= length) {
                            break;
                        }
                        movieStream2 = movie.findStreamIn(streamNames[i], trailer, true);
                        if (movieStream == null || movieStream2.bitrate < movieStream.bitrate) {
                            movieStream = movieStream2;
                        }
                        i++;
                        movieStream2 = movieStream;
                    }
                    // The winning stream's codec becomes the quality looked up below; it is used
                    // for this launch only and is not stored.
                    streamQuality = movieStream2.streamCodec;
                }
            }
            MovieStream findStream = movie.findStream(streamQuality, trailer);
            streamUri = findStream.streamUri;
            streamLanguage = findStream.streamLanguage;
            showScreen(getSessionListener(), new PlayerController(streamUri, startTime, movie, trailer, streamLanguage));
        } else {
            Logger.error("MoviesApp", "launchVideoAtOffset: no video links!");
            showAlert(ClubStrings.errorTitle, -1, "The stream URL is missing.", null);
        }
    }

    /**
     * Plays the main video, not the trailer, starting at the asset's offset.
     */
    public final void playChapter(Movie movie, Asset asset) {
        launchVideo(movie, movie.videoStreams, asset.offset, false);
    }

    public final void showConfirmRental(Movie movie, boolean z) {
        showScreen(getCatalogListener(), new ConfirmRentalController(movie, z));
    }

    /**
     * Reports are flushed first, while the session is still set; then the session and account
     * objects are cleared and the registry emptied. A null message shows no toast.
     */
    @Override
    public void quit(String message) {
        MoviesReporter.flushPendingReports();
        clearSession();
        this.registry.clear();
        if (message != null) {
            PlatformRegistry.getPlatform().showToast(message);
        }
    }

    /**
     * Skipped when no billing_method was configured. It checks the name, not isBillingEnabled, and
     * reports the page before the screen opens.
     */
    public final void startPlanPurchase(String title, ClubPlan clubPlan) {
        if (this.billingMethodName != null) {
            MoviesReporter.reportAocPage(MoviesReporter.club);
            showScreen(getOptionListener(), new ConfirmCarrierPlanChangeController(title, clubPlan));
        }
    }

    public final void startPlanChange(String newPlanId, ClubPlan clubPlan, String planKey, String planCode) {
        showScreen(getNetworkListener(), new ConfirmPlanChangeController(newPlanId, clubPlan, planKey, planCode));
    }

    /**
     * Writes under the same preference keys that getUserEmail and getUserPassword read.
     */
    public final void saveCredentials(String email, String password) {
        PrefUtil.setStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_email", email);
        PrefUtil.setStringPreference(ClubStrings.appName, "com.lanbedex.common.movies.MoviesApp.user_password", password);
    }

    /**
     * A null deviceName builds the passcode form of the controller, where only passcodeRequested
     * is used; otherwise the name goes with keepSignedIn and passcodeRequested is ignored.
     */
    public final void showCompanionSetup(String deviceName, boolean keepSignedIn, boolean passcodeRequested) {
        MoviesReporter.reportCompanionMdn(MoviesReporter.launched);
        showScreen(getTextSource(), deviceName == null ? new CompanionSetupController(passcodeRequested) : new CompanionSetupController(deviceName, keepSignedIn));
    }

    public final void setSessionFlag(boolean z) {
        this.sessionFlag = z;
    }

    /**
     * Same as showCompanionSetup with no device, so it opens the passcode form with
     * passcodeRequested false.
     */
    public final void showDefaultDialog() {
        showCompanionSetup(null, false, false);
    }

    public final void showChannelList() {
        showScreen(getInfoSource(), new TermsOfServiceController());
    }

    public final void showMyAccount() {
        MyAccountController myAccountController = new MyAccountController();
        showScreen(getProgressView(), myAccountController);
    }

    public final void showWifiSettings() {
        WifiDownloadSettings wifiDownloadSettings = new WifiDownloadSettings();
        showScreen(getPlaybackListener(), wifiDownloadSettings);
    }

    public final void showAccountHistory() {
        showScreen(getSeekListener(), new AccountHistoryController());
    }

    /**
     * The three sign-in variants differ in their mode number (1, 2 or 3), in whether the saved
     * email is prefilled (not in mode 2), and in which listener call runs before the screen is
     * shown.
     */
    public final void showSignInAfterResume() {
        ScreenListener screenListener = getScreenListener();
        SignInController signInController = new SignInController(1);
        signInController.setEmail(getUserEmail());
        screenListener.showChangeEmail();
        showScreen(screenListener, signInController);
    }

    public final void showSignInAfterStop() {
        ScreenListener screenListener = getScreenListener();
        SignInController signInController = new SignInController(2);
        screenListener.showChangePassword();
        showScreen(screenListener, signInController);
    }

    public final void showSignInAfterLoading() {
        ScreenListener screenListener = getScreenListener();
        SignInController signInController = new SignInController(3);
        signInController.setEmail(getUserEmail());
        screenListener.showForgotPassword(false);
        showScreen(screenListener, signInController);
    }

    /**
     * Opens the companion devices screen with no id and with both flags false.
     */
    public final void showFullDialog() {
        showCompanionDevices(null, false, false);
    }

    public final void showChangeCreditCard() {
        showScreen(getCreditCardView(), new ChangeCreditCardController());
    }

    public final void showChangeClubPlan() {
        showScreen(getCreditCardView(), new ChangeClubPlanController());
    }

    /**
     * The plan and card screens all use the credit card view; only the controller or its factory
     * method differs.
     */
    public final void showSelectClubPlan() {
        showScreen(getCreditCardView(), ChangeClubPlanController.createSelectClubPlan());
    }

    public final void showRentalCreditCard() {
        showScreen(getCreditCardView(), ChangeClubPlanController.createRentalCreditCard());
    }

    public final void showChangeClubAndCreditCard() {
        showScreen(getCreditCardView(), ChangeClubPlanController.createChangeClubAndCreditCard());
    }

    /**
     * enable_webview defaults to true, so help opens in an in-app page unless that property is
     * false; help_base_url is read with getRequired in both branches.
     */
    public final void showHelp() {
        if (AppProperties.getInstance().getBoolean("enable_webview", true)) {
            showHtmlPage("Help", AppProperties.getInstance().getRequired("help_base_url"));
        } else {
            openUrl(AppProperties.getInstance().getRequired("help_base_url"));
        }
    }

    public final void showDebugInfo() {
        showAlert("Debug", -1, "client id = " + PlatformRegistry.getPlatform().getDeviceId2() + "\nmspot id = " + MspotDataHandler.getMSpotId(), null);
    }

    public final void showCreditCardForRental(Movie movie) {
        showScreen(getCreditCardView(), ChangeCreditCardController.createForRental(movie));
    }

    /**
     * The boolean picks which page value is reported and is also passed to the controller. The
     * billing view is built for the configured method name, and tc_url may be null.
     */
    public final void showCarrierBilling(Movie movie, boolean z) {
        if (this.billingMethodName != null) {
            if (z) {
                MoviesReporter.reportAocPage(MoviesReporter.clubMovie);
            } else {
                MoviesReporter.reportAocPage(MoviesReporter.alc);
            }
            View2 createBillingView = createBillingView(this.billingMethodName);
            String tcUrl = AppProperties.getInstance().getProperty("tc_url", null);
            showScreen(createBillingView, new ConfirmCarrierBillingController(movie, z, tcUrl));
        }
    }

    /**
     * Forwards every argument to createAlert and discards the Dialog2 it returns.
     */
    public final void showAlert(String title, int iconId, String message, String positiveButtonLabel, String negativeButtonLabel, String neutralButtonLabel, String checkboxText, ResultListener resultListener, String viewUrl, String viewUrlDisplay) {
        createAlert(title, iconId, message, positiveButtonLabel, negativeButtonLabel, neutralButtonLabel, checkboxText, resultListener, viewUrl, viewUrlDisplay);
    }

    /**
     * Folder lists and search each open in a new root view from createRootView, not in one of the
     * subclass listeners.
     */
    public final void showFolder(String folderId, String title) {
        showScreen(createRootView(), new FolderMovieListController(folderId, title));
    }

    public final void showCompanionDevices(String companionId, boolean autoSync, boolean disableOnly) {
        showScreen(getMessageListener(), new CompanionDevicesController(companionId, autoSync, disableOnly));
    }

    /**
     * The passcode report goes out before the verification screen opens.
     */
    public final void showPasscodeVerification(boolean passcodeRequested) {
        MoviesReporter.reportPasscodeEntered(MoviesReporter.launched);
        showScreen(getProfileSource(), new CompanionSetupController("common_companion_controller_passcode", "Passcode Verification", passcodeRequested));
    }

    @Override
    public final String getAppName() {
        return ClubStrings.appName;
    }

    public final void showMovieDetails(Movie movie) {
        showScreen(getPlayerListener(), new MovieDetailsController(movie));
    }

    // Opens the movie's chapters to play it at once, or else its details.
    public final void showMovie(Movie movie, boolean play) {
        if (play) {
            showChapters(movie);
        } else {
            showMovieDetails(movie);
        }
    }

    // The client is identified by its phone number once the billing check stored that client type.
    public final boolean isMdnBilling() {
        return "mdn".equals(PrefUtil.getStringPreference(getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", null));
    }

    public final void showHtmlPage(String title, String url) {
        showScreen(getHtmlPageListener(), new HtmlPageController(title, url));
    }

    /**
     * Skipped when no billing method name is set, the same rule as showCarrierBilling.
     */
    public final void showCarrierResult(Movie movie) {
        if (this.billingMethodName != null) {
            showScreen(createCarrierView(this.billingMethodName), new CarrierBillingResultController(movie.title, movie));
        }
    }

    public final void launchTrailer(Movie movie) {
        launchVideo(movie, movie.trailerStreams, null, true);
    }

    public final void showSearch(String query) {
        showScreen(createRootView(), new MovieSearchController(query));
    }

    public final void showMovieById(String movieId) {
        showScreen(getPlayerListener(), new MovieDetailsController(movieId));
    }

    public final void showChapters(Movie movie) {
        showScreen(getDetailListener(), new MovieChaptersController(movie));
    }

    /**
     * Has no null check on the method name, so with none set the view id becomes "nullfree"
     * through string concatenation.
     */
    public final void showFreeCarrierResult(Movie movie) {
        showScreen(createCarrierView(this.billingMethodName + "free"), new CarrierBillingResultController(movie.title, movie));
    }

    public final void launchMovie(Movie movie) {
        launchVideo(movie, movie.videoStreams, null, false);
    }

    /**
     * 58 and 61 are the code points of ':' and '='. A URL with no colon is logged and ignored.
     * http and https open in the browser, one more scheme is parsed for in-app targets, and any
     * other URL goes to openExternalUrl.
     */
    public final void launchAdUrl(String url) {
        int indexOf = url.indexOf(58);
        if (indexOf < 0) {
            Logger.error("MoviesApp", "Unable to launch ad url " + url + " because it is invalid");
            return;
        }
        String substring = url.substring(0, indexOf);
        if (substring.compareToIgnoreCase("http") == 0 || substring.compareToIgnoreCase("https") == 0) {
            openUrl(url);
        } else if (substring.compareToIgnoreCase("mspot") == 0) {
            int indexOf2 = url.indexOf(61);
            if (indexOf2 < 0) {
                Logger.error("MoviesApp", "Unable to launch ad url " + url + " because it is invalid");
                return;
            }
            // The key starts three characters after the colon and ends at the first '='. For
            // example, with a five-letter scheme and a URL ending in "://movie=42", the colon is
            // at 5, so the key runs from 8 to 13 ("movie") and the value is "42".
            String substring2 = url.substring(indexOf + 3, indexOf2);
            String substring3 = url.substring(indexOf2 + 1, url.length());
            if (substring2.compareToIgnoreCase("movie") == 0) {
                showMovieById(substring3);
            } else if (substring2.compareToIgnoreCase("folderid") == 0) {
                // This one folder id calls openScreen(6) instead of opening a folder list.
                if ("1800460".equals(substring3)) {
                    getInstance2().openScreen(6);
                } else {
                    showFolder(substring3, null);
                }
            } else {
                openExternalUrl(url);
            }
        } else {
            openExternalUrl(url);
        }
    }

    /**
     * Pushes the token to the reporter and the data handler in one synchronized step. A null token
     * clears all three places but, unlike clearSession, keeps the cached account objects.
     */
    public final synchronized void setSessionToken(String token) {
        this.sessionToken = token;
        MoviesReporter.setSessionKey(token);
        MspotDataHandler.setSession(token);
    }

    // Reads the two keys from their stored halves, or generates new keys and stores their halves.
    public final byte[][] loadKeys(int i) {
        // Storage is used only while both cached keys are null; afterwards the cached pair is
        // returned in a new two-element array.
        if (cachedKeyA == null && cachedKeyB == null) {
            try {
                DataStore openStore = PlatformRegistry.getPlatform().openStore(binAKey);
                DataStore openStore2 = PlatformRegistry.getPlatform().openStore(binBKey);
                DataStore openStore3 = PlatformRegistry.getPlatform().openStore(binFKey);
                DataStore openStore4 = PlatformRegistry.getPlatform().openStore(binDKey);
                // All four share stores must exist to read the keys back; if any is missing, or an
                // IOException occurs, new keys are generated and written instead.
                if (openStore.exists() && openStore2.exists() && openStore3.exists() && openStore4.exists()) {
                    InputStream openInput = openStore.openInput();
                    InputStream openInput2 = openStore2.openInput();
                    InputStream openInput3 = openStore3.openInput();
                    InputStream openInput4 = openStore4.openInput();
                    byte[] bArr2 = null;
                    int i2 = 1;
                    while (openInput.available() > 0) {
                        bArr2 = IOUtil.readBytes(openInput, openInput.available() * i2);
                        if (openInput.available() > 0) {
                            openInput.reset();
                        }
                        i2++;
                    }
                    byte[] bArr3 = null;
                    int i3 = 1;
                    while (openInput2.available() > 0) {
                        bArr3 = IOUtil.readBytes(openInput2, openInput2.available() * i3);
                        if (openInput2.available() > 0) {
                            openInput2.reset();
                        }
                        i3++;
                    }
                    byte[] bArr4 = null;
                    int i4 = 1;
                    while (openInput3.available() > 0) {
                        bArr4 = IOUtil.readBytes(openInput3, openInput3.available() * i4);
                        if (openInput3.available() > 0) {
                            openInput3.reset();
                        }
                        i4++;
                    }
                    byte[] bArr5 = null;
                    int i5 = 1;
                    while (openInput4.available() > 0) {
                        bArr5 = IOUtil.readBytes(openInput4, openInput4.available() * i5);
                        if (openInput4.available() > 0) {
                            openInput4.reset();
                        }
                        i5++;
                    }
                    // Key A is rebuilt from the shares in stores A and F and key B from those in B
                    // and D, the same pairing the write below uses, and both are cached before
                    // returning.
                    byte[][] bArr6 = {SecretSplitter.combine(bArr2, bArr4), SecretSplitter.combine(bArr3, bArr5)};
                    cachedKeyA = bArr6[0];
                    cachedKeyB = bArr6[1];
                    return bArr6;
                }
            } catch (IOException e) {
                Logger.error("MoviesApp", e);
            }
            // The platform's stats object supplies the new pair, which is cached right away so
            // later calls skip storage even if the writes fail.
            byte[][] generateKeys = PlatformRegistry.getPlatform().getStats().generateKeys();
            cachedKeyA = generateKeys[0];
            cachedKeyB = generateKeys[1];
            // Filler strings as long as each key are split too, and one share of each is written
            // to stores C and E.
            String repeatSevens = ByteUtils.repeatSevens(cachedKeyA.length);
            String repeatSevens2 = ByteUtils.repeatSevens(cachedKeyB.length);
            byte[][] split = SecretSplitter.split(cachedKeyA);
            byte[][] split2 = SecretSplitter.split(cachedKeyB);
            byte[][] split3 = SecretSplitter.split(repeatSevens.getBytes());
            byte[][] split4 = SecretSplitter.split(repeatSevens2.getBytes());
            try {
                DataStore openStore5 = PlatformRegistry.getPlatform().openStore(binAKey);
                DataStore openStore6 = PlatformRegistry.getPlatform().openStore(binBKey);
                DataStore openStore7 = PlatformRegistry.getPlatform().openStore(binCKey);
                DataStore openStore8 = PlatformRegistry.getPlatform().openStore(binFKey);
                DataStore openStore9 = PlatformRegistry.getPlatform().openStore(binDKey);
                DataStore openStore10 = PlatformRegistry.getPlatform().openStore(binEKey);
                OutputStream openOutput = openStore5.openOutput();
                OutputStream openOutput2 = openStore6.openOutput();
                OutputStream openOutput3 = openStore7.openOutput();
                OutputStream openOutput4 = openStore8.openOutput();
                OutputStream openOutput5 = openStore9.openOutput();
                OutputStream openOutput6 = openStore10.openOutput();
                // Share 0 of key A goes to store A and share 1 to F; key B's shares go to B and D,
                // matching the reads above.
                openOutput.write(split[0]);
                openOutput4.write(split[1]);
                openOutput2.write(split2[0]);
                openOutput5.write(split2[1]);
                openOutput3.write(split3[1]);
                openOutput6.write(split4[0]);
                // The generated keys are returned whether or not the writes succeed.
                return generateKeys;
            } catch (IOException e2) {
                e2.printStackTrace();
                return generateKeys;
            }
        } else {
            byte[][] bArr7 = new byte[2][];
            bArr7[0] = cachedKeyA;
            bArr7[1] = cachedKeyB;
            return bArr7;
        }
    }
}
