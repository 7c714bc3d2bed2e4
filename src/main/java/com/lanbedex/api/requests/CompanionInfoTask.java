/*
 * Sends one companion-device request chosen by the action string (sync, passcode, unsync, sms or
 * mdn) and acts on the reply. handleMessage adds the passcode and token-wrapped MDN headers the
 * action needs. onFinished splits the reply into a two-byte status code and text, then updates
 * preferences, reporting and screens. The static fields carry the MDN, cache key and local flag
 * from the six-argument constructor of a sync task into the passcode task that follows, so that
 * task must be built first.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.data.handler.BaseHttpDataSource;
import com.lanbedex.data.handler.ByteArrayDataHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.cache.FileCache;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.subscription.passcode.SubscriptionController;

import jme.compat.io.HttpConnection;

public final class CompanionInfoTask extends ByteArrayDataHandler implements MessageHandler {
  private final String action;
  private String passcode = null;
  /**
   * These fields are static: the sync task of a link sets them and its later tasks (passcode)
   * read them.
   */
  private static String passcodeMdn;
  private static String cacheKey;
  private static boolean refresh;
  private static String smsMdn;
  private static boolean useLocal;

  private static MoviesAppBase app = MoviesAppBase.getInstance2();

  /**
   * Set on a 200 reply to passcode or unsync and not reset in this class.
   */
  public static boolean passcodeAccepted = false;

  public CompanionInfoTask(String action, MessageHandler handler) {
    super(handler);
    this.action = action;
  }

  public CompanionInfoTask(String passcode, String action, MessageHandler handler, boolean local) {
    super(handler);
    this.passcode = passcode;
    this.action = action;
    // Overwrites the shared flag, so every later task that reads useLocal sees this value.
    useLocal = local;
    
  }

  public CompanionInfoTask(String mdn, String action, String key, boolean refr, MessageHandler handler,
      boolean local) {
    super(handler);
    passcodeMdn = mdn;
    this.action = action;
    cacheKey = key;
    refresh = refr;
    useLocal = local;
    // Only a sync task records the MDN for the later passcode header; any other action clears it,
    // and a passcode request then builds its token from null.
    if ("sync".equals(this.action)) {
      smsMdn = passcodeMdn;
    } else {
      smsMdn = null;
    }
  }

  private void saveMdn(final String mdn) {
    // Clears the current checkout and session before storing the MDN; unsync passes null. The
    // unsync header reads this stored value.
    Checkout.setInstance(null);
    SessionHolder.setCurrent(null);
    PrefUtil.setStringPreference(AppConfigKeys.appName, "com.lanbedex.common.movies.MoviesApp.companion_billing_mdn",
        mdn);    
  }

  private void finishPasscode() {
    MoviesReporter.reportCompanionAccount(MoviesReporter.syncSuccess);

    // The next screen depends on the shared state: the account for a local flow, the cached movie
    // for a cache key, else the full dialog. A movie missing from the file cache shows a loading
    // message (5) and is fetched with a TrackDataHandler that answers here as code 71.
    String url = cacheKey;
    saveMdn(passcodeMdn);
    SubscriptionController.savePasscode(passcode);
    if (useLocal) {
      app.showMyAccount();
    } else if (url != null) {
      Movie movie = FileCache.loadItem(url);

      if (movie == null) {
        Message2.broadcastMessage(5, 0, 0, null, "Loading ...");
        DataManager.accessData(UrlFactory.clubMenuUrl(url),
            new TrackDataHandler(this, null, 71), false);
      } else {
        app.showMovieDetails(movie);
      }
    } else {
      app.showFullDialog();
    }
  }

  @Override
  public final void handleMessage(Message2 msg) {
    switch (msg.what) {
    case 71:
      // Answer to the fetch started in finishPasscode: broadcast 6, then show the details.
      Movie movie = (Movie) msg.obj1;
      Message2.broadcast(6);
      app.showMovieDetails(movie);
      break;
    default:
      break;
    }
  }

  @Override
  public final void handleData(String url, BaseHttpDataSource ds) {
    ds.open(url, this);
  }

  @Override
  public final boolean handleMessage(HttpConnection http) {
    if ("passcode".equals(action) && passcode != null) {
      http.setRequestProperty("X_MSPOT_PASSCODE", passcode);
    }

    // passcode sends the MDN recorded by the sync task, unsync the stored billing MDN, and sms or
    // sync the constructor MDN when set.
    if ("passcode".equals(action)) {
      http.setRequestProperty("X_MSPOT_SMS_MDN", TokenEncryptor.getInstance().buildToken(smsMdn));
    } else if ("unsync".equals(action)) {
      String storedMdn =
          PrefUtil.getStringPreference(AppConfigKeys.appName,
              "com.lanbedex.common.movies.MoviesApp.companion_billing_mdn", null);
      http.setRequestProperty("X_MSPOT_SMS_MDN", TokenEncryptor.getInstance().buildToken(storedMdn));
    } else
      if (("sms".equals(action) || "unsync".equals(action) || "sync".equals(action))
        && passcodeMdn != null) {
      http.setRequestProperty("X_MSPOT_SMS_MDN", TokenEncryptor.getInstance().buildToken(passcodeMdn));
    }

    return true;
  }

  @Override
  public final void onFinished() {
    byte[] body = getBody();
    String response = "";
    int code = 0;
    // Registered only for the length of this method and removed at its end.
    Message2.addListener(this);

    // the first two bytes hold the status code, the rest is the response text
    if (body != null) {
      if (body.length >= 2) {
        // Big-endian status: bytes 0x00 0xC8 give 200. A body under two bytes leaves code 0, which
        // takes each action's failure branch; text after the code uses the default charset.
        code = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
        if (body.length > 2) {
          response = new String(body, 2, body.length - 2);
        }
      }
    }
    if ("passcode".equals(action)) {
      if (200 == code) {
        passcodeAccepted = true;
        MoviesReporter.reportPasscodeEntered(MoviesReporter.correct);
        finishPasscode();
      } else {
        MoviesReporter.reportCompanionAccount(MoviesReporter.syncFail);
        MoviesReporter.reportPasscodeEntered(MoviesReporter.incorrect);
        Message2.broadcast(6);
        Message2.broadcast(92);
        Message2.broadcastMessage(
            16,
            0, 0, ClubStrings.appName,
            "Sorry the passcode entered does not match.  Please try again.\n");
      }
    } else if ("sync".equals(action)) {
      // Codes 200, 202 and 203 all open passcode verification; 202 and 203 also store the client
      // type BaseMoviesDataHandler sends as a header. 201 stores subno and only logs.
      if (200 == code) {
        MoviesReporter.reportCompanionMdn(MoviesReporter.correct);
        app.showPasscodeVerification(useLocal);
      } else if (code == 202) {
        MoviesReporter.reportCompanionMdn(MoviesReporter.correct);
        PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype", "mdn");
        app.showPasscodeVerification(useLocal);
      } else if (code == 201) {
        MoviesReporter.reportCompanionMdn(MoviesReporter.correct);
        PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype",
            "subno");
        Logger
            .error("DeliverCompanionInformationHandler",
                "response from determineBillingType.php returned Subno, so skipping MDN billing, proceeding with Subno billing.  We should not be returning here presently.");
      } else if (code == 203) {
        MoviesReporter.reportCompanionMdn(MoviesReporter.correct);
        PrefUtil.setStringPreference(BaseApp.getInstance().getAppName(), "com.lanbedex.common.movies.MoviesApp.clienttype",
            "deviceid");
        app.showPasscodeVerification(useLocal);
      } else {
        MoviesReporter.reportCompanionMdn(MoviesReporter.incorrect);
        Message2
            .broadcastMessage(
                16,
                0, 0, ClubStrings.appName,
                "Sorry there was an error sending your phone number to the primary device. Please try again.\n"
                    + response);
      }
    } else if ("unsync".equals(action)) {
      if (200 == code) {
        passcodeAccepted = true;
        MoviesReporter.reportCompanionAccount(MoviesReporter.disableSuccess);
        saveMdn(null);
        app.showFullDialog();
      } else {
        MoviesReporter.reportCompanionAccount(MoviesReporter.disableFail);
        Message2.broadcastMessage(
            73,
            0, 0, "There was an error processing your disable request.\n" + response, null);
      }
    } else if ("sms".equals(action)) {
      if (200 == code) {
        Message2.broadcastMessage(76, 2, 0, response, null);
      } else {
        Message2.broadcastMessage(73,
            0, 0, "We didn't receive authentication token from server. Please try again later.", null);
      }

    } else if ("mdn".equals(action)) {
      // mdn stores the reply text as billing MDN only on 200, but broadcasts 93 either way.
      Message2.broadcast(6);
      if (200 == code) {
        PrefUtil.setStringPreference(AppConfigKeys.appName,
            "com.lanbedex.common.movies.MoviesApp.companion_billing_mdn", response);
      }
      Message2.broadcast(93);
    } else {
      Logger.error("DeliverCompanionInformationHandler",
          "handleFinish: type not recognized" + action);
    }
    // 6 goes out after every action, so branches that already sent it send it twice.
    Message2.broadcast(6);
    Message2.removeListener(this);
  }
}
