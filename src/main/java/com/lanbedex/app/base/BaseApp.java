/*
 * Abstract application singleton that screens and presenters reach through getInstance. Subclasses
 * supply dialogs, resources, settings and lifecycle, while this class wires a view to its
 * presenter, reports navigation and resolves numeric string ids to UiStrings text. setInstance
 * must run before the BasePresenter class loads, since that class reads the app name in a static
 * initializer.
 */
package com.lanbedex.app.base;

import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.report.BaseReporter;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;

public abstract class BaseApp {

   protected static BaseApp instance;

   private BasePresenter currentScreen;

   protected abstract ProgressView createRootView();

   /**
    * Reports a move from the screen that is current now to the new controller, and skips the
    * report when none is current yet. currentScreen itself changes only when the presenter's start
    * or resume runs. setView runs first and may throw if the presenter rejects the view, which
    * leaves the view without a controller.
    */
   protected void showScreen(View2 screen, BasePresenter controller) {
      if (currentScreen != null) {
         BaseReporter.reportNavigate(getAppName(), currentScreen.getName(), controller.getName());
      }
      controller.setView(screen);
      screen.setController(controller);
   }

   public abstract void quit(String message);

   /**
    * Shows a one-button alert by passing only the positive label, leaving the other three null;
    * the returned dialog is not kept.
    */
   public final void showAlert(String title, int code, String message, ResultListener listener) {
      // 1 is the id of the "OK" label
      createDialog(title, code, message, getString(1), null, null, null, listener);
   }

   public final void showAlertWithButtons(String title, int code, String message, String posButtonLabel,
                                                          String negButtonLabel, String neuButtonLabel, String thirdButtonLabel,
                                                          ResultListener listener) {

      createDialog(title, code, message, posButtonLabel, negButtonLabel, neuButtonLabel, thirdButtonLabel, listener);
   }

   /**
    * Maps a string id to its text in {@link UiStrings}.
    */
   public final String getString(int id) {
      // Reads the static field at call time, so reassigning a UiStrings field changes later
      // results. Ids outside 1 to 20 throw. For example, getString(5) returns the connection error
      // text whose %d the caller fills in.
      String str;
      switch (id) {
         case 1:
            str = UiStrings.okLabel;
            break;
         case 2:
            str = UiStrings.loadingPage;
            break;
         case 3:
            str = UiStrings.pleaseWait;
            break;
         case 4:
            str = UiStrings.sorryTitle;
            break;
         case 5:
            str = UiStrings.connectionErrorMessage;
            break;
         case 6:
            str = UiStrings.appErrorMessage;
            break;
         case 7:
            str = UiStrings.serverErrorMessage;
            break;
         case 8:
            str = UiStrings.noConnectionMessage;
            break;
         case 9:
            str = UiStrings.cannotUploadMessage;
            break;
         case 10:
            str = UiStrings.noErrors;
            break;
         case 11:
            str = UiStrings.noClientLogMessage;
            break;
         case 12:
            str = UiStrings.uploadEverything;
            break;
         case 13:
            str = UiStrings.viewProperties;
            break;
         case 14:
            str = UiStrings.viewClientLog;
            break;
         case 15:
            str = UiStrings.upload;
            break;
         case 16:
            str = UiStrings.viewErrorHistory;
            break;
         case 17:
            str = UiStrings.viewDiagnostics;
            break;
         case 18:
            str = UiStrings.refresh;
            break;
         case 19:
            str = UiStrings.clearPreferences;
            break;
         case 20:
            str = UiStrings.clearClientLog;
            break;
         default:
            throw new RuntimeException("String not found for id" + id);
      }
      return str;
   }

   public final BasePresenter getCurrentScreen() {
      return currentScreen;
   }

   public static BaseApp getInstance() {
      return instance;
   }

   /**
    * Rejects null and any second call; nothing clears or replaces the instance afterwards.
    */
   public static final void setInstance(BaseApp instance) {
      if (instance == null) {
         throw new IllegalArgumentException("BaseApp.setInstance: instance of BaseApp cannot be null");
      }
      if (BaseApp.instance != null) {
         throw new IllegalStateException("BaseApp.setInstance: only one instance of a BaseApp is allowed");
      }
      BaseApp.instance = instance;
   }

   public abstract Dialog2 createDialog(String title, int code, String message, String posButtonLabel,
                                       String negButtonLabel, String neuButtonLabel, String thirdButtonLabel,
                                       ResultListener listener);

   /**
    * Called by BasePresenter.start and resume, so showScreen's next navigation report starts from
    * that presenter.
    */
   public final void setCurrentScreen(BasePresenter screen) {
      currentScreen = screen;
   }

   public abstract Object getResource(int resId);

   public abstract String getVersion();

   public abstract String getAppName();

   public abstract void restart();

   public abstract void shutdown();

   public abstract void exit();

   public abstract Object getSetting(int keyId);
}
